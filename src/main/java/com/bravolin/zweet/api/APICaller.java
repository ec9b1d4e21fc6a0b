/*
 * Callback for API results: success brings the JSON reply and an event tag.
 */
package com.bravolin.zweet.api;

import org.json.JSONObject;

public interface APICaller {

    void onSuccess(JSONObject response, String event);

	void onFailure(JSONObject obj);
}
