/*
 * Handles media button broadcasts. On a key-down it sends a toggle action to PlayerService, but
 * only when the service already has an instance, and then it aborts the broadcast.
 */
package com.cyrazo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.cyrazo.soyluna.PlayerService;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The toast runs before the action check, so it appears for every broadcast this receiver
        // gets.
        Toast.makeText(context, "Received!", Toast.LENGTH_SHORT).show();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        // Only key-down is acted on, so one press and release toggles once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (PlayerService.getInstance() != null) {
                Intent toggleIntent = new Intent(context, PlayerService.class);
                toggleIntent.setAction("action.ACTION_TOGGLE");
                context.startService(toggleIntent);
            }
        }
        // This is also reached on key-up. It stops lower-priority receivers of an ordered
        // broadcast from getting the event.
        abortBroadcast();
    }
}
