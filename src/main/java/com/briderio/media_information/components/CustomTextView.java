/*
 * A text view that shows its text in an asset font when layout XML gives a custom_font fontName
 * attribute. The constructors that receive an AttributeSet read the name first and then apply it.
 * The constructor without attributes leaves the name empty, so the default typeface stays.
 * isInEditMode keeps font loading out of the layout editor preview.
 */
package com.briderio.media_information.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.briderio.media_information.R;

public class CustomTextView extends AppCompatTextView {
    /**
     * Stays empty unless the XML attribute exists. An empty name makes applyFont do nothing.
     */
    private String fontName = "";

    public CustomTextView(Context context) {
        super(context);

        applyFont();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);

        applyFont();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);

        applyFont();
    }

    private void applyFont() {
        if(!isInEditMode() && fontName.length() > 0) {
            // The asset path is built as "fonts/" plus the attribute value.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", fontName));
            setTypeface(typeface);
        }
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom_font);

        final CharSequence fontName = typedArray.getString(R.styleable.custom_font_fontName);

        if(fontName != null) {
            this.fontName = fontName.toString();
        }

        typedArray.recycle();
    }
}
