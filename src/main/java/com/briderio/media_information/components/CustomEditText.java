/*
 * An edit text that can use a font file from the app's assets, named by the custom_font fontName
 * attribute in layout XML. The two constructors that take attributes read that name and then load
 * the font. The code-only constructor has no attributes, so fontName stays empty and no font is
 * loaded. In the layout editor preview the font is never loaded.
 */
package com.briderio.media_information.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.briderio.media_information.R;

public class CustomEditText extends AppCompatEditText {
    /**
     * Empty means no custom font. readAttributes replaces it only when the attribute is present.
     */
    private String fontName = "";

    public CustomEditText(Context context) {
        super(context);

        applyFont();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);

        applyFont();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);

        applyFont();
    }

    private void applyFont() {
        if(!isInEditMode() && fontName.length() > 0) {
            // The name is a path relative to the assets folder: fontName "x.ttf" loads the asset
            // "fonts/x.ttf".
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

        // The array is recycled after the string is copied out, because it must not be read once
        // it has been recycled.
        typedArray.recycle();
    }
}
