/*
 * Wraps a list of MiniProduct so it can be passed as one object.
 */
package com.bravolin.zweet.model;

import java.util.List;

public class MiniProducts {
	private List<MiniProduct> mps;

	public MiniProducts(List<MiniProduct> mps) {
		this.mps = mps;
	}

	public List<MiniProduct> getMps() { return mps; }
}
