/*
 * A broadcast receiver that does no work of its own: each intent it receives is handed, with its
 * context, to a fresh AdjustReferrerReceiver instance.
 */
package com.bravolin.zweet.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

public class InstallReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // pass the install broadcast on to Adjust
        new AdjustReferrerReceiver().onReceive(context, intent);
    }
}
