package com.github.mikephil.charting.d;

import com.github.mikephil.charting.g.b.e;

import java.util.List;

/**
 * Stand-in for the chart library's line data set, under the one-letter name the app imports: it
 * keeps its points, label, colour b(int) and line width b(float). The look flags c and d and the
 * point colour f are taken and not drawn: points are not marked.
 */
public class k implements e
{
    private final List<i> entries;
    private final String label;
    private int color = 0xFF000000;
    private float lineWidth = 1f;

    public k(List<i> entries, String label)
    {
        this.entries = entries;
        this.label = label;
    }

    public void b(int color)
    {
        this.color = color;
    }

    public void b(float lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    public void c(boolean flag)
    {
    }

    public void d(boolean flag)
    {
    }

    public void f(int color)
    {
    }

    @Override
    public String getLabel()
    {
        return label;
    }

    @Override
    public List<i> getEntries()
    {
        return entries;
    }

    @Override
    public int getColor()
    {
        return color;
    }

    @Override
    public float getLineWidth()
    {
        return lineWidth;
    }
}
