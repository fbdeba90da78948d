/*
 * A year-and-month picker on the shared wheel sheet. The builder takes zero-based selections and
 * turns them into a 1-based year and month. The dialog fills one wheel with the years MIN_YEAR to
 * MAX_YEAR and one with the months 1 to 12. On confirm, the selected wheel indexes become a year
 * and month for the listener.
 */
package com.minevo.datepick;

import android.content.Context;

import com.weigan.loopview.LoopView;

import java.util.Calendar;

/** Picks a year and a month; the years run well past today, for expiry dates. */
public class DatePickerDialog2 extends WheelDialog {
    private final LoopView yearView;
    private final LoopView monthView;
    private final OnDateSelectedListener listener;

    private DatePickerDialog2(Context context, int year, int month, OnDateSelectedListener listener) {
        super(context);
        this.listener = listener;
        yearView = addWheel();
        monthView = addWheel();
        // fill clamps the preset into range, so a year before MIN_YEAR shows MIN_YEAR and one
        // after MAX_YEAR shows MAX_YEAR.
        fill(yearView, MIN_YEAR, MAX_YEAR, year);
        fill(monthView, 1, 12, month);
    }

    @Override
    void onConfirm() {
        if (listener != null) {
            // Wheel indexes start at 0: year index 124 is 1900 + 124 = 2024, and month index 2 is
            // March.
            listener.onDateSelected(new int[]{MIN_YEAR + yearView.getSelectedItem(), monthView.getSelectedItem() + 1});
        }
    }

    public interface OnDateSelectedListener {
        /** dates[0] is the year, dates[1] the month, 1 to 12. */
        void onDateSelected(int[] dates);
    }

    public static class Builder {
        private final Context context;
        private OnDateSelectedListener listener;
        // Zero-based like the setters: year - 1 and month - 1.
        private int selectYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        /**
         * Calendar.MONTH already counts from 0, which is the form setSelectMonth expects.
         */
        private int selectMonth = Calendar.getInstance().get(Calendar.MONTH);

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Zero-based: year - 1 preselects year. */
        public Builder setSelectYear(int selectYear) {
            this.selectYear = selectYear;
            return this;
        }

        /** Zero-based: 0 preselects January. */
        public Builder setSelectMonth(int selectMonth) {
            this.selectMonth = selectMonth;
            return this;
        }

        public DatePickerDialog2 create() {
            // Adds 1 to both values: setSelectYear(2023) with setSelectMonth(0) preselects January
            // 2024.
            return new DatePickerDialog2(context, selectYear + 1, selectMonth + 1, listener);
        }
    }
}
