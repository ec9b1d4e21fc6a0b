// Stand-in for the Appboy SDK's com.appboy.ui.inappmessage.IInAppMessageManagerListener.
package com.appboy.ui.inappmessage;

import com.appboy.models.IInAppMessage;
import com.appboy.models.MessageButton;

public interface IInAppMessageManagerListener {
	boolean onInAppMessageReceived(IInAppMessage inAppMessage);

	InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage inAppMessage);

	boolean onInAppMessageClicked(IInAppMessage inAppMessage, InAppMessageCloser inAppMessageCloser);

	boolean onInAppMessageButtonClicked(MessageButton button, InAppMessageCloser inAppMessageCloser);

	void onInAppMessageDismissed(IInAppMessage inAppMessage);
}
