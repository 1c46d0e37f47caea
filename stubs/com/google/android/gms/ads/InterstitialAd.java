package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's full-screen ad. There is no ad server here, so an ad never loads:
 * isLoaded() answers false and show() does nothing.
 */
public class InterstitialAd
{
    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void loadAd(AdRequest adRequest)
    {
    }

    public boolean isLoaded()
    {
        return false;
    }

    public boolean isLoading()
    {
        return false;
    }

    public void setAdListener(AdListener listener)
    {
    }

    public void show()
    {
    }
}
