// Stand-in for the Appboy SDK's com.appboy.models.IInAppMessage: only its extras.
package com.appboy.models;

import java.util.Map;

public interface IInAppMessage {
	Map<String, String> getExtras();
}
