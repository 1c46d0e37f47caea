package com.github.mikephil.charting.c;

/**
 * Stand-in for the chart library's axis: it keeps the range it is given, a(min) and b(max). The
 * look flags a, b and d are taken and not drawn.
 */
public class Axis extends Component
{
    float minimum = Float.NaN;
    float maximum = Float.NaN;

    public void a(boolean flag)
    {
    }

    public void b(boolean flag)
    {
    }

    public void d(boolean flag)
    {
    }

    public void a(float minimum)
    {
        this.minimum = minimum;
    }

    public void b(float maximum)
    {
        this.maximum = maximum;
    }

    /** The minimum set, or the given value when none was. */
    public float getMinimum(float otherwise)
    {
        return Float.isNaN(minimum) ? otherwise : minimum;
    }

    /** The maximum set, or the given value when none was. */
    public float getMaximum(float otherwise)
    {
        return Float.isNaN(maximum) ? otherwise : maximum;
    }
}
