package com.github.mikephil.charting.c;

/**
 * Stand-in for the chart library's legend. It has nothing of its own to draw here.
 */
public class Legend extends Component
{
}
