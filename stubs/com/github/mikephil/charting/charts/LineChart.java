package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.c.Legend;
import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.c.i;
import com.github.mikephil.charting.d.j;
import com.github.mikephil.charting.g.b.e;

/**
 * Stand-in for the chart library's line chart: a plain view that keeps the data and axis ranges
 * it is given and draws each data set as a polyline in its colour, x along the x axis's range and
 * y along the left axis's. No animation, touch, grid or labels.
 */
public class LineChart extends View
{
    private final h xAxis = new h();
    private final i axisLeft = new i();
    private final i axisRight = new i();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private j data;

    public LineChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public h getXAxis()
    {
        return xAxis;
    }

    public i getAxisLeft()
    {
        return axisLeft;
    }

    public i getAxisRight()
    {
        return axisRight;
    }

    public Legend getLegend()
    {
        return legend;
    }

    public j getData()
    {
        return data;
    }

    public void setData(j data)
    {
        this.data = data;
    }

    public void setDescription(String description)
    {
    }

    public void setDrawGridBackground(boolean enabled)
    {
    }

    public void setDragEnabled(boolean enabled)
    {
    }

    public void setScaleEnabled(boolean enabled)
    {
    }

    public void setPinchZoom(boolean enabled)
    {
    }

    /** Animates the drawing over that many milliseconds: drawn at once here. */
    public void a(int durationMillis)
    {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (data == null)
            return;
        float minX = xAxis.getMinimum(0f), maxX = xAxis.getMaximum(1f);
        float minY = axisLeft.getMinimum(0f), maxY = axisLeft.getMaximum(1f);
        float width = getWidth(), height = getHeight();
        for (e dataSet : data.getDataSets())
        {
            Path path = new Path();
            for (int n = 0; n < dataSet.getEntries().size(); n++)
            {
                float x = (dataSet.getEntries().get(n).getX() - minX) / (maxX - minX) * width;
                float y = height - (dataSet.getEntries().get(n).getY() - minY) / (maxY - minY) * height;
                if (n == 0)
                    path.moveTo(x, y);
                else
                    path.lineTo(x, y);
            }
            paint.setColor(dataSet.getColor());
            paint.setStrokeWidth(dataSet.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, paint);
        }
    }
}
