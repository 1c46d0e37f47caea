package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener of a full-screen ad.
 */
public abstract class AdListener
{
    public void onAdClosed()
    {
    }

    public void onAdOpened()
    {
    }
}
