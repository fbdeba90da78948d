package com.minevo.arepay.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * Countdown on a "get code" button: disabled and grey with the seconds left while running, then
 * enabled again in the given colour.
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final TextView mTextView;
    private final int mColorRes;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval, int colorRes) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        mColorRes = colorRes;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Set on every tick, so the button stays disabled for the whole countdown.
        mTextView.setEnabled(false);
        mTextView.setTextColor(Color.GRAY);
        // Rounds up: 59001 ms left shows 60, and the last tick shows 1 rather than 0.
        mTextView.setText(String.format("%s秒后重新获取", (millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        mTextView.setEnabled(true);
        // mColorRes is a colour resource id, not a colour value.
        mTextView.setTextColor(ContextCompat.getColor(mTextView.getContext(), mColorRes));
        mTextView.setText("重新获取验证码");
    }
}
