package com.minevo.arepay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field of the register screen; used there as a plain EditText.
 */
public class ClearEditText extends EditText {

    /**
     * Only the two-argument constructor that layout inflation calls is defined.
     */
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
