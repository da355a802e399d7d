package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratezo.doing.MainActivity;

/**
 * Receives a to-do row's done tap; the fill-in intent carries the to-do's id in extra "data",
 * which is handed to Dart.
 */
public class DoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Dart gets the extra as the argument of "done"; a missing "data" extra reaches Dart as
        // null.
        MainActivity.channel.invokeMethod("done", intent.getStringExtra("data"));
    }
}
