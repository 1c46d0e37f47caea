package com.briderio.media_information.host;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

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
    private final Set<String> registered = new HashSet<>();

    @Implementation
    protected PendingIntent createPendingResult(final int requestCode, Intent data, int flags) {
        final String action = "robolectric.PENDING_RESULT/" + System.identityHashCode(activity) + "/" + requestCode;
        final String originalAction = data.getAction();
        // Once for each request code, as Android hands out one pending result for it.
        if (registered.add(action))
            activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    AppHost.deliverResult(activity, requestCode, getResultCode(), intent.setAction(originalAction));
                }
            }, new IntentFilter(action));
        return PendingIntent.getBroadcast(activity, requestCode, new Intent(data).setAction(action), flags);
    }
}
