package com.minevo.arepay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Six-digit payment password, typed on the dialog's own keypad and drawn as six boxes with a dot
 * for each digit. The listener fires once the sixth digit is in.
 */
public class PasswordEditText extends EditText {
    private static final int LENGTH = 6;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PasswordFullListener mListener;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Neither focusable nor showing a cursor, so the system keyboard never opens and digits
        // come only through addPassword.
        setFocusable(false);
        setCursorVisible(false);
    }

    public void setPasswordFullListener(PasswordFullListener listener) {
        mListener = listener;
    }

    /**
     * Blank keys hand in "", which is ignored, as is anything past six digits.
     */
    public void addPassword(String number) {
        String password = getText().toString();
        // Once six digits are in, further digits return here, so the listener is not called again.
        if (number.isEmpty() || password.length() >= LENGTH) {
            return;
        }
        password += number;
        setText(password);
        // Fires each time the sixth digit lands; deleting it and typing again fires once more.
        if (password.length() == LENGTH && mListener != null) {
            mListener.passwordFull(password);
        }
    }

    public void deletePassword() {
        String password = getText().toString();
        if (password.length() > 0) {
            setText(password.substring(0, password.length() - 1));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Six equal cells across the width, so 300px gives 50px cells.
        float cell = getWidth() / (float) LENGTH;
        float h = getHeight();
        mPaint.setColor(Color.LTGRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        // Inset by 1 so the 2px stroke is not clipped at the edges.
        canvas.drawRect(1, 1, getWidth() - 1, h - 1, mPaint);
        for (int i = 1; i < LENGTH; i++) {
            canvas.drawLine(cell * i, 0, cell * i, h, mPaint);
        }
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL);
        // super.onDraw is not called, so the digits never appear as text. Each entered character
        // gets one dot centred in its cell, with a radius of an eighth of the smaller cell side.
        for (int i = 0; i < getText().length(); i++) {
            canvas.drawCircle(cell * i + cell / 2, h / 2, Math.min(cell, h) / 8, mPaint);
        }
    }

    public interface PasswordFullListener {
        void passwordFull(String password);
    }
}
