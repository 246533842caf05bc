/*
 * Forwards any broadcast it receives to the AgreeActivity registered through put by calling its
 * doBroadcast. Until put is called, or after null is passed to it, broadcasts are only logged.
 */
package com.nortalio.sdk.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nortalio.sdk.usersystem.AgreeActivity;

public class GBBroadcastReceiver extends BroadcastReceiver {

    AgreeActivity agreeActivity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CH_log", "GBBroadcastReceiver onReceive");
        if(agreeActivity != null){
            Log.d("CH_log", "GBBroadcastReceiver doBroadcast");
            agreeActivity.doBroadcast();
        }
    }

    public void put(AgreeActivity act){
        Log.d("CH_log", "GBBroadcastReceiver put");
        agreeActivity = act;
    }
}
