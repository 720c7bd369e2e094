/*
 * A text input field that loads a bundled font from assets and applies it in every constructor.
 */
package me.valvotra.swyncme.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

public class CustomTextInputEditText extends TextInputEditText {

    public CustomTextInputEditText(Context context) {
        super(context);
        init(null);
    }

    public CustomTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // createFromAsset reads the font file again for each new instance. The path is relative to
        // the app's assets folder.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/NolanNextMedium.otf"));
    }
}
