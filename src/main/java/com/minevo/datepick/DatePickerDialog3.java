/*
 * A day-of-month picker on the shared wheel sheet, with one wheel of days 1 to 31 whatever the
 * month. The builder's zero-based day becomes a 1-based preset, and confirm reports the wheel
 * index plus one.
 */
package com.minevo.datepick;

import android.content.Context;

import com.weigan.loopview.LoopView;

/** Picks a day of the month, 1 to 31. */
public class DatePickerDialog3 extends WheelDialog {
    private final LoopView dayView;
    private final OnDateSelectedListener listener;

    private DatePickerDialog3(Context context, int day, OnDateSelectedListener listener) {
        super(context);
        this.listener = listener;
        dayView = addWheel();
        // fill clamps the preset, so a day above 31 shows 31 and one below 1 shows 1.
        fill(dayView, 1, 31, day);
    }

    @Override
    void onConfirm() {
        if (listener != null) {
            listener.onDateSelected(new int[]{dayView.getSelectedItem() + 1});
        }
    }

    public interface OnDateSelectedListener {
        /** dates[0] is the day, 1 to 31. */
        void onDateSelected(int[] dates);
    }

    public static class Builder {
        private final Context context;
        private OnDateSelectedListener listener;
        /**
         * Left at 0 unless set, which preselects the 1st.
         */
        private int selectDay;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Zero-based: 0 preselects the 1st. */
        public Builder setSelectDay(int selectDay) {
            this.selectDay = selectDay;
            return this;
        }

        public DatePickerDialog3 create() {
            // setSelectDay(14) preselects day 15.
            return new DatePickerDialog3(context, selectDay + 1, listener);
        }
    }
}
