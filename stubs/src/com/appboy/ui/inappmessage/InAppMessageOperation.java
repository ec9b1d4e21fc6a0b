// Stand-in for the Appboy SDK's com.appboy.ui.inappmessage.InAppMessageOperation.
package com.appboy.ui.inappmessage;

public enum InAppMessageOperation {
	DISPLAY_NOW, DISPLAY_LATER, DISCARD
}
