/*
 * A lazily created singleton holding an activity field and a broadcast receiver. The receiver
 * checks for ACTION_CLOSE_SYSTEM_DIALOGS intents and compares their "reason" extra with "homekey".
 */
package app.videodetail.player.permission;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 监听Home键
 */

public class HomeKeyWatcher {

    public static volatile HomeKeyWatcher instance;

    /**
     * Double-checked locking on the volatile field creates at most one instance.
     */
    public static HomeKeyWatcher getInstance() {
        if (instance == null) {
            synchronized (HomeKeyWatcher.class) {
                if (instance == null) {
                    instance = new HomeKeyWatcher();
                }
            }
        }
        return instance;
    }

    public Activity activity;

    /**
     * Created together with the singleton, so there is a single receiver object for the whole
     * process.
     */
    public BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        public String reasonKey = "reason";
        public String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Intents with other actions, or with no reason extra, are ignored.
                if (intent.hasExtra(reasonKey)) {
                    String reason = intent.getStringExtra(reasonKey);
                    TextUtils.equals(homeKeyValue, reason);
                }
            }
        }
    };
}
