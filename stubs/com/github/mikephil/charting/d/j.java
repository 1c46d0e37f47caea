package com.github.mikephil.charting.d;

import com.github.mikephil.charting.g.b.e;

import java.util.List;

/**
 * Stand-in for the chart library's line data, under the one-letter name the app imports: it
 * keeps its data sets. The flags a (highlight) and b (value labels) are taken and not drawn.
 */
public class j
{
    private final List<e> dataSets;

    public j(List<e> dataSets)
    {
        this.dataSets = dataSets;
    }

    public void a(boolean flag)
    {
    }

    public void b(boolean flag)
    {
    }

    public List<e> getDataSets()
    {
        return dataSets;
    }
}
