package com.briderio.media_information.host;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric 4.18.1 has no support for Activity.createPendingResult(): it asks the (null-proxy)
 * IActivityManager and returns null. This shadow returns a broadcast PendingIntent instead and
 * routes whatever is sent through it to the activity's onActivityResult(requestCode, code, intent),
 * through AppHost.deliverResult.
 */
@Implements(Activity.class)
public class ShadowPendingResultActivity extends ShadowActivity {
    @RealObject private Activity activity;

    @Implementation
    protected PendingIntent createPendingResult(final int requestCode, Intent data, int flags) {
        final String action = "robolectric.PENDING_RESULT/" + System.identityHashCode(activity) + "/" + requestCode;
        final String originalAction = data.getAction();
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppHost.deliverResult(activity, requestCode, getResultCode(), intent.setAction(originalAction));
            }
        }, new IntentFilter(action));
        return PendingIntent.getBroadcast(activity, requestCode, new Intent(data).setAction(action), flags);
    }
}
