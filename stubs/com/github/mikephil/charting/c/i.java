package com.github.mikephil.charting.c;

/**
 * Stand-in for the chart library's y axis, under the one-letter name the app imports. The label
 * position is taken and not drawn.
 */
public class i extends Axis
{
    public enum b
    {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public void a(b labelPosition)
    {
    }
}
