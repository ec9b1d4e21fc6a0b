// Stand-in for simple-fb's com.sromku.simple.fb.Permission: only its Type.
package com.sromku.simple.fb;

public class Permission {
	public enum Type {
		PUBLISH, READ
	}
}
