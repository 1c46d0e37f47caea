package com.github.mikephil.charting.c;

/**
 * Stand-in for the chart library's x axis, under the one-letter name the app imports. The label
 * position is taken and not drawn.
 */
public class h extends Axis
{
    public enum a_2
    {
        TOP, BOTTOM
    }

    public void a(a_2 position)
    {
    }
}
