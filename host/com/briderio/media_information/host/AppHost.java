package com.briderio.media_information.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The host's part that Robolectric leaves undone, for the start command and the tests: it builds
 * the activities and runs the services that the app started, as Android would, and lets the main
 * looper deliver what they post (pending results among them).
 */
public class AppHost
{
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    public static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what the main looper has due, and lets a few frames pass so that views lay out. */
    public static void idle()
    {
        idleFor(50);
    }

    public static void idleFor(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** The activity intent the app started last and the host has not taken yet, or null. */
    public static Intent nextStartedActivity()
    {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Creates, starts, resumes and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException
    {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /**
     * Delivers a result as Android does to an app of this target SDK: a resumed activity is
     * paused first and resumed after it, so its onPostResume sees the result.
     */
    public static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        ActivityController<?> controller = controllers.get(activity);
        boolean resumed = controller != null
                && ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity) == Stage.RESUMED;
        if (resumed)
            controller.pause();
        shadowOf(activity).callOnActivityResult(requestCode, resultCode, data);
        if (resumed)
            controller.resume();
    }

    /** Runs each service intent the app started, in order, and delivers what they posted. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws ClassNotFoundException
    {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null)
        {
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(type, intent).create().handleIntent();
            idle();
        }
    }
}
