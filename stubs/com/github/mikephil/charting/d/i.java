package com.github.mikephil.charting.d;

/**
 * Stand-in for the chart library's data point, under the one-letter name the app imports.
 */
public class i
{
    private final float x;
    private final float y;

    public i(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }
}
