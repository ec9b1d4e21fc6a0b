// Stand-in for the Appboy SDK's com.appboy.ui.inappmessage.InAppMessageCloser: the stand-in
// shows no message, so there is nothing to close.
package com.appboy.ui.inappmessage;

public class InAppMessageCloser {
	public void close(boolean animate) {
	}
}
