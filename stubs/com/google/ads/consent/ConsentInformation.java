package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ads consent library's store of the user's answer. There is no consent server
 * here: a lookup answers, on the main thread, with the status last stored through a(status),
 * UNKNOWN until then, and the user's location counts as unknown, so e() answers true.
 */
public class ConsentInformation
{
    private final SharedPreferences store;

    private ConsentInformation(Context context)
    {
        store = context.getApplicationContext().getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public static ConsentInformation a(Context context)
    {
        return new ConsentInformation(context);
    }

    /** Looks up the stored answer for these publishers and reports it to the listener. */
    public void a(String[] publisherIds, final ConsentInfoUpdateListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.a(ConsentStatus.valueOf(store.getString("status", ConsentStatus.UNKNOWN.name())));
            }
        });
    }

    /** Stores the user's answer. */
    public void a(ConsentStatus consentStatus)
    {
        store.edit().putString("status", consentStatus.name()).apply();
    }

    /** Whether the request comes from the EEA or from an unknown place. */
    public boolean e()
    {
        return true;
    }
}
