/*
 * Stand-in for com.chaos.view.PinView (ChaosLeung's PinView). Its only served release
 * (io.github.chaosleung:pinview:1.4.4) is built on AndroidX AppCompat, whose resources clash with
 * the support library's in the app's one resource table. The app only calls EditText members, so
 * this is a support-library AppCompatEditText without the boxes drawn per character and without
 * custom attributes.
 */
package com.chaos.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class PinView extends AppCompatEditText {

    public PinView(Context context) {
        super(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
