/*
 * Keeps the running application object in a static field, set in onCreate, and lets any thread
 * hand work to the main thread through runOnMainThread. The Handler field is built when the
 * application object is constructed, so it posts to that thread's looper. Ads are initialized once
 * during onCreate.
 */
package com.briderio.media_information;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

public class MediaInformationApplication extends Application {

    private static MediaInformationApplication instance;
    // the main thread handler
    public Handler mainHandler = new Handler();
    public Toast toast;

    public static synchronized MediaInformationApplication getInstance() {
        return instance;
    }

    /**
     * Returns without running the action while getInstance is still null, before onCreate has set
     * it. On the main thread the action runs at once, inline. Any other thread has it queued
     * instead.
     */
    public static void runOnMainThread(Runnable action) {
        if (MediaInformationApplication.getInstance() == null)
            return;
        // run action
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            action.run();
        else
            MediaInformationApplication.getInstance().mainHandler.post(action);
    }

    private void initAds() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initAds();
    }
}
