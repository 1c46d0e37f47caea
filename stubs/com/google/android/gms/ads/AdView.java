package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad SDK's banner view. There is no ad server here: the view stays empty, with no size, and
 * keeps the request it was last asked to load.
 */
public class AdView extends FrameLayout
{
    private AdRequest request;

    public AdView(Context context)
    {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void loadAd(AdRequest adRequest)
    {
        request = adRequest;
    }

    /** The request last given to loadAd, or null. */
    public AdRequest getRequest()
    {
        return request;
    }
}
