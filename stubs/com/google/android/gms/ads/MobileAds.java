package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point. There is no ad server here: initialising does nothing.
 */
public class MobileAds
{
    public static void initialize(Context context, String applicationId)
    {
    }
}
