package com.briderio.media_information.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.briderio.media_information.R;

/**
 * A row of equal dots. After start(), one active dot steps one slot per tick and wraps after the
 * last slot.
 */
public class DottedProgressBar extends View {

    private Paint paint;

    // how big a single dot is
    private final float dotSize;

    // how much space is between each dot
    private final float dotSpacing;

    // set to how many dots will fit into the length of this view
    private int dotCount;

    // how many pixels left over on each side if we try
    // and fit too many dots into the width
    private int startOffset;
    private int currentIndex;
    private boolean animating;
    private boolean useActiveDrawable = false;
    private boolean useInactiveDrawable = false;
    private int activeColor;
    private int inactiveColor;
    private final int animationDelay;
    private Drawable inactiveDrawable;
    private Drawable activeDrawable;
    private Handler handler;
    /**
     * Each tick reposts itself, so the loop runs until its callbacks are removed from the handler,
     * which happens when the view leaves its window.
     */
    private Runnable animationTick = new Runnable() {
        @Override
        public void run() {
            // dotCount stays 0 until onMeasure runs; this check avoids a modulo by zero.
            if (dotCount != 0) {
                currentIndex = (currentIndex + 1) % dotCount;
            }
            invalidate();
            handler.postDelayed(animationTick, animationDelay);
        }
    };

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DottedProgressBar, 0, 0);
        animating = false;
        handler = new Handler();
        try {
            TypedValue value = new TypedValue();
            attributes.getValue(R.styleable.DottedProgressBar_activeDot, value);
            // activeDot can hold a color or a drawable. A color, literal or a resolved reference,
            // is in value.data. A drawable reference resolves to TYPE_STRING (its file path). Any
            // other type leaves the color at 0 and the drawable flag false.
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                useActiveDrawable = false;
                activeColor = value.data;
            } else if (value.type == TypedValue.TYPE_STRING) {
                useActiveDrawable = true;
                activeDrawable = getResources().getDrawable(value.resourceId);
            }

            attributes.getValue(R.styleable.DottedProgressBar_inactiveDot, value);
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                useInactiveDrawable = false;
                inactiveColor = value.data;
            } else if (value.type == TypedValue.TYPE_STRING) {
                useInactiveDrawable = true;
                inactiveDrawable = getResources().getDrawable(value.resourceId);
            }

            // Default sizes in pixels: dots 5 wide with 10 between them.
            dotSize = attributes.getDimensionPixelSize(R.styleable.DottedProgressBar_dotSize, 5);
            dotSpacing = attributes.getDimensionPixelSize(R.styleable.DottedProgressBar_spacing, 10);
            currentIndex = attributes.getInteger(R.styleable.DottedProgressBar_dotIndex, 0);
            animationDelay = attributes.getInt(R.styleable.DottedProgressBar_jumpingSpeed, 500);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

        } finally {
            attributes.recycle();
        }
    }

    /**
     * Each dot takes dotSize + dotSpacing. Example: width 100, size 5, spacing 10 gives 100 / 15 =
     * 6 dots. The remainder of 10 is split, so startOffset is 5 and the row is centred.
     */
    private int computeDotCount(int layoutWidth) {
        int measuredCount = (int) (layoutWidth / (dotSize + dotSpacing));
        startOffset = (int) ((layoutWidth % (dotSize + dotSpacing)) / 2f);
        return measuredCount;
    }

    public void start() {
        animating = true;
        // -1 so the first tick's increment lands on index 0.
        currentIndex = -1;
        // Removing first keeps repeated start() calls from running two loops at once.
        handler.removeCallbacks(animationTick);
        handler.post(animationTick);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(animationTick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw the background dots
        for (int i = 0; i < dotCount; i++) {
            // Half the spacing sits before each dot. With the example above, dot 2 starts at
            // paddingLeft + 5 + 5 + 30.
            int left = (int) (getPaddingLeft() + startOffset + (dotSpacing / 2f) + (i * (dotSpacing + dotSize)));

            if (useInactiveDrawable) {
                inactiveDrawable.setBounds(left, getPaddingTop(), (int) (left + dotSize), getPaddingTop() + (int) dotSize);
                inactiveDrawable.draw(canvas);
            } else {
                paint.setColor(inactiveColor);
                canvas.drawCircle(left + (dotSize / 2f), getPaddingTop() + (dotSize / 2f), dotSize / 2f, paint);
            }
        }

        // draw the active dot
        if (this.animating) {
            int left = (int) (getPaddingLeft() + startOffset + (dotSpacing / 2f) + (this.currentIndex * (dotSpacing + dotSize)));
            if (this.useActiveDrawable) {
                this.activeDrawable.setBounds(left, getPaddingTop(), (int) (left + this.dotSize), getPaddingTop() + (int) this.dotSize);
                this.activeDrawable.draw(canvas);
            } else {
                this.paint.setColor(this.activeColor);
                canvas.drawCircle(left + (this.dotSize / 2f), getPaddingTop() + (this.dotSize / 2f), this.dotSize / 2f, this.paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int requestedW = MeasureSpec.getSize(widthMeasureSpec);
        int requestedH = MeasureSpec.getSize(heightMeasureSpec);

        int widthWithoutPadding = requestedW - getPaddingLeft() - getPaddingRight();
        int heightWithoutPadding = requestedH - getPaddingTop() - getPaddingBottom();

        // The height is always one dot plus vertical padding, whatever height was requested.
        int height = getPaddingTop() + getPaddingBottom() + (int) dotSize;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This overrides the size set by super. The width is the spec's size whatever its mode.
        setMeasuredDimension(requestedW, height);

        // Uses the width inside the padding; also sets startOffset as a side effect.
        dotCount = computeDotCount(widthWithoutPadding);
    }
}
