package com.teltatra.sdk.allin.push.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

/**
 * A fired alarm: shows the notification, reports its arrival and arms the next one of a repeating task.
 * A tap on the notification: opens the app's launch activity with the payload and reports the click.
 */
public class LocalPushReceiver extends BroadcastReceiver {
    private static final String TAG = "LocalPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(NotificationHelper.EXTRA_ID, 0);
        Flog.d(TAG, intent.getAction() + " " + id);
        if (NotificationHelper.ACTION_CLICK.equals(intent.getAction())) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(NotificationHelper.EXTRA_PAYLOAD, intent.getStringExtra(NotificationHelper.EXTRA_PAYLOAD));
                context.startActivity(launch);
            }
            LocalPushImpl.getInstance().reportClick(id);
            return;
        }
        NotificationHelper.show(context, intent);
        LocalPushImpl.getInstance().reportArrive(id);
        long repeat = intent.getLongExtra(NotificationHelper.EXTRA_REPEAT, 0L);
        if (repeat > 0) {
            // the next period after now, also when the device slept through some
            long next = intent.getLongExtra(NotificationHelper.EXTRA_TRIGGER, 0L) + repeat;
            while (next <= System.currentTimeMillis()) {
                next += repeat;
            }
            NotificationHelper.schedule(context, intent.putExtra(NotificationHelper.EXTRA_TRIGGER, next));
        }
    }
}
