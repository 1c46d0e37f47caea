package com.github.mikephil.charting.c;

/**
 * Stand-in for the chart library's chart parts (axes, legend). c(enabled) is taken and not
 * drawn: the stand-in chart draws its lines alone.
 */
public class Component
{
    public void c(boolean enabled)
    {
    }
}
