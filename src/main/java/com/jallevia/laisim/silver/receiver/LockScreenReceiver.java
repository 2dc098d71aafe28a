package com.jallevia.laisim.silver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jallevia.laisim.silver.activity.LockScreenActivity;

/**
 * PlayerService registers this for screen on and off. When the screen goes off while music is
 * playing ("loscssl", written by the service) and the app's lock screen is on ("loscull"), it
 * shows LockScreenActivity.
 */
public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            SharedPreferences sp = context.getSharedPreferences("loscs",
                    Context.MODE_PRIVATE);
            if (sp.getBoolean("loscull", true) && sp.getBoolean("loscssl", false)) {
                // The context is the service, so the activity needs a task of its own.
                Intent i = new Intent(context, LockScreenActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }
}
