/*
 * Turns hardware media-button broadcasts into commands for PlayerService. onReceive accepts only
 * the media-button action and reads the attached KeyEvent. It acts only on key releases and maps
 * the key code to one of three command values. That value goes under
 * PlayerService.INTENT_SERVICE_COMMAND in a new explicit Intent passed to startService. Nothing is
 * kept between broadcasts.
 */
package com.jallevia.laisim.silver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.jallevia.laisim.silver.service.PlayerService;

public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Any other action, including a null one, does nothing; calling equals on the constant
        // keeps a null action from throwing.
        if(Intent.ACTION_MEDIA_BUTTON.equals(intentAction))
        {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A media-button broadcast that carries no key event is dropped rather than
            // dereferenced.
            if(event == null)
                return;

            int action = event.getAction();
            // Each press delivers an ACTION_DOWN and an ACTION_UP, and holding a key can repeat
            // the down event; acting only on the up event turns one press into one command.
            if(action != KeyEvent.ACTION_UP)
                return;

            Intent playerServiceIntent = null;

            switch (event.getKeyCode())
            {
                // The headset hook key sends the same play/pause command as the PLAY_PAUSE case
                // below, so a one-button headset toggles playback.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    playerServiceIntent = new Intent(context, PlayerService.class);
                    playerServiceIntent.putExtra(PlayerService.INTENT_SERVICE_COMMAND,
                            PlayerService.SERVICE_COMMAND_NOTIFICATION_PLAY_PAUSE);
                    context.startService(playerServiceIntent);
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    playerServiceIntent = new Intent(context, PlayerService.class);
                    playerServiceIntent.putExtra(PlayerService.INTENT_SERVICE_COMMAND,
                            PlayerService.SERVICE_COMMAND_NOTIFICATION_PREV);
                    context.startService(playerServiceIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    playerServiceIntent = new Intent(context, PlayerService.class);
                    playerServiceIntent.putExtra(PlayerService.INTENT_SERVICE_COMMAND,
                            PlayerService.SERVICE_COMMAND_NOTIFICATION_NEXT);
                    context.startService(playerServiceIntent);
                    break;

                // PLAY, PAUSE and PLAY_PAUSE all send the play/pause command. A separate play key
                // therefore toggles too, instead of forcing playback on.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    playerServiceIntent = new Intent(context, PlayerService.class);
                    playerServiceIntent.putExtra(PlayerService.INTENT_SERVICE_COMMAND,
                            PlayerService.SERVICE_COMMAND_NOTIFICATION_PLAY_PAUSE);
                    context.startService(playerServiceIntent);
                    break;
                // Any other key code, such as media stop, is ignored and no service is started.
                default:
            }
        }
    }
}
