package com.melvitra.android.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import java.util.HashMap;

/**
 * This class provides the ability to use custom fonts in
 * all areas of the app
 */
@SuppressWarnings("unused")
public class CustomFontAppCompatButton extends AppCompatButton {
    private static final String TAG = "CustomFontButton";
    /**
     * Shared by every button and filled on first use, so each font file is read from assets once
     * and then reused. The key is the fontName value as written, so "a.ttf" and "A.ttf" are two
     * separate entries.
     */
    private static final HashMap<String, Typeface> fonts = new HashMap<>();

    public CustomFontAppCompatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CustomFontAppCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomFontAppCompatButton(Context context) {
        super(context);
        init(null);
    }

    /**
     * This method loads the requested font from the assets and sets it as the typeface of
     * this TextView.
     * @param attrs Attributes that get passed by the framework
     */
    private void init(AttributeSet attrs) {
        // Buttons created in code have no attributes and keep the default typeface.
        if (attrs == null)
            return;

        // All three custom-font widgets read fontName from the CustomFontAppCompatTextView
        // styleable.
        TypedArray customAttrs = getContext()
                .obtainStyledAttributes(attrs, R.styleable.CustomFontAppCompatTextView);

        // Check if the desired font is already loaded
        String fontName = customAttrs.getString(R.styleable.CustomFontAppCompatTextView_fontName);
        // A missing or empty fontName keeps the default typeface. The array is still recycled
        // before returning.
        if (TextUtils.isEmpty(fontName)) {
            customAttrs.recycle();
            return;
        }

        Typeface customFont = fonts.get(fontName);

        if (customFont == null) {
            // If the font is null, create it from the asset
            try {
                // The path is relative to the assets "fonts" folder, e.g. fontName "x.ttf" loads
                // "fonts/x.ttf".
                customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Check if the font creation worked
            if (customFont == null) {
                // Failed loads are not cached, so each later view with the same name tries the
                // asset again.
                Log.w(TAG, "Font " + fontName + " could not be loaded");
                customAttrs.recycle();
                return;
            }

            // The font had been successfully created, so we store the font in a map
            // of custom fonts for the case that we need it again.
            fonts.put(fontName, customFont);
        }

        setTypeface(customFont);
        customAttrs.recycle();
    }
}
