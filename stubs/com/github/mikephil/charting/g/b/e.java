package com.github.mikephil.charting.g.b;

import com.github.mikephil.charting.d.i;

import java.util.List;

/**
 * Stand-in for the chart library's line data set type, under the one-letter name the app
 * imports.
 */
public interface e
{
    String getLabel();

    List<i> getEntries();

    int getColor();

    float getLineWidth();
}
