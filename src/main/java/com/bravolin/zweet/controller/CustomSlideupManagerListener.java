package com.bravolin.zweet.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.appboy.models.IInAppMessage;
import com.appboy.models.MessageButton;
import com.appboy.ui.inappmessage.IInAppMessageManagerListener;
import com.appboy.ui.inappmessage.InAppMessageCloser;
import com.appboy.ui.inappmessage.InAppMessageOperation;
import com.bravolin.zweet.api.ApiWrapper;
import com.bravolin.zweet.db.FakeDB;

/**
 * Handles in-app messages: passes their promotion id on now, or stores it until a login token
 * exists.
 */
public class CustomSlideupManagerListener implements IInAppMessageManagerListener {
	private final Activity mActivity;
	private ApiWrapper mWraper;	

	public CustomSlideupManagerListener(Activity mActivity, ApiWrapper mWraper) {
        this.mWraper = mWraper;
        this.mActivity = mActivity;
    }

    @Override
    public boolean onInAppMessageReceived(IInAppMessage inAppMessage) {
        
        // This holds null when the message has no "promotion_id" extra, and that null is what gets
        // sent or stored.
        String promotion_id_string = (String) inAppMessage.getExtras().get("promotion_id");        
        if (FakeDB.getInstance().getCurrentUser().getToken() != null) {
        	mWraper.Promotions(promotion_id_string);
        	
        }else  {
        		// Keep the promotion id until the user is logged in
        		SharedPreferences sp = mActivity.getSharedPreferences("com.zweet.application", Context.MODE_PRIVATE);
        		// commit() writes synchronously, so the id is on disk before this callback
        		// returns.
        		sp.edit().putString("promotion_id", promotion_id_string).commit();
        	
        }    
         // Returning false leaves display to the SDK, so the message still shows after the id is
         // handled.
         return false; 
    }

    @Override
    public InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage inAppMessage) {
        /**
         * In this method you could perform additional setup before displaying the in-app message.
         * For example, you could initialize the WebView used in an HTML message.
         *
         * The return value determines whether the in-app message will be displayed or discarded.
         */
        return InAppMessageOperation.DISPLAY_NOW;
    }

    @Override
    public boolean onInAppMessageClicked(IInAppMessage inAppMessage, InAppMessageCloser inAppMessageCloser) {
        /**
         * In this method you can implement custom actions or powerful triggers in response to the user clicking
         * on the in-app message.
         *
         * The return value determines whether additional processing will be performed in the default Braze code.
         */
        inAppMessageCloser.close(true);
        // The message is closed with animation here, and false lets the SDK carry on with its
        // default click handling.
        return false;
    }

    @Override
    public boolean onInAppMessageButtonClicked(MessageButton button, InAppMessageCloser inAppMessageCloser) {
        /**
         * This method is similar to the one above, but is called when the user clicks on a button within
         * the message, as opposed to the message itself.
         */
        return  false;
    }

    @Override
    public void onInAppMessageDismissed(IInAppMessage inAppMessage) {
        /**
         * This method is called when the user swipes the in-app message to dismiss it. We don't want
         * to do anything in this case, so we leave it empty.
         */
    }
}
