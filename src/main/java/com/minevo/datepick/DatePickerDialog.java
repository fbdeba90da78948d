package com.minevo.datepick;

import android.content.Context;

import com.weigan.loopview.LoopView;

import java.util.Calendar;

/** Picks a year, month and day; the day wheel follows the month's length, and an optional latest date bounds all three. */
public class DatePickerDialog extends WheelDialog {
    private final LoopView yearView;
    private final LoopView monthView;
    private final LoopView dayView;
    private final Calendar max;
    private final OnDateSelectedListener listener;

    private DatePickerDialog(Context context, Calendar selected, Calendar max, OnDateSelectedListener listener) {
        super(context);
        this.max = max;
        this.listener = listener;
        yearView = addWheel();
        monthView = addWheel();
        dayView = addWheel();
        // Wheels hold indices, so year index 0 is MIN_YEAR and year() adds it back. With a latest
        // date, its year is the last one offered.
        fill(yearView, MIN_YEAR, max == null ? MAX_YEAR : max.get(Calendar.YEAR), selected.get(Calendar.YEAR));
        fill(monthView, 1, 12, selected.get(Calendar.MONTH) + 1);
        fill(dayView, 1, 31, selected.get(Calendar.DAY_OF_MONTH));
        // Applies the latest-date bound to the months and days of the preselected year.
        updateMonths();
        // A year change refills the months, which refills the days. A month change refills only
        // the days.
        yearView.setListener(index -> updateMonths());
        monthView.setListener(index -> updateDays());
    }

    private int year() {
        return MIN_YEAR + yearView.getSelectedItem();
    }

    private int month() {
        return monthView.getSelectedItem() + 1;
    }

    private boolean isMaxYear() {
        return max != null && year() == max.get(Calendar.YEAR);
    }

    private void updateMonths() {
        // month() is read before the refill, so the chosen month is kept, or clamped to the latest
        // allowed month.
        fill(monthView, 1, isMaxYear() ? max.get(Calendar.MONTH) + 1 : 12, month());
        updateDays();
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // clear() drops the time fields so the month length depends only on year and month;
        // February 2024 gives 29.
        c.clear();
        c.set(year(), month() - 1, 1);
        int last = isMaxYear() && month() == max.get(Calendar.MONTH) + 1
                ? max.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The chosen day is kept or clamped to the new last day, so 31 becomes 30 when moving to
        // April.
        fill(dayView, 1, last, dayView.getSelectedItem() + 1);
    }

    @Override
    void onConfirm() {
        if (listener != null) {
            // Wheel indices are zero-based, so day index 0 is the 1st.
            listener.onDateSelected(new int[]{year(), month(), dayView.getSelectedItem() + 1});
        }
    }

    public interface OnDateSelectedListener {
        /** dates is {year, month 1 to 12, day 1 to 31}. */
        void onDateSelected(int[] dates);
    }

    public static class Builder {
        private final Context context;
        private OnDateSelectedListener listener;
        // Zero-based like the setters: year - 1, month - 1, day - 1; today until set.
        private int selectYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        private int selectMonth = Calendar.getInstance().get(Calendar.MONTH);
        private int selectDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        private int maxYear;
        private int maxMonth;
        private int maxDay;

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

        /** Zero-based: 0 preselects the 1st; -1 the last day of the month before. */
        public Builder setSelectDay(int selectDay) {
            this.selectDay = selectDay;
            return this;
        }

        /** The latest year that can be picked (not zero-based, like month and day below). */
        public void setMaxYear(int maxYear) {
            this.maxYear = maxYear;
        }

        /** 1 to 12. */
        public void setMaxMonth(int maxMonth) {
            this.maxMonth = maxMonth;
        }

        /** 0 stands for the last day of the month before. */
        public void setMaxDay(int maxDay) {
            this.maxDay = maxDay;
        }

        public DatePickerDialog create() {
            // Lenient calendars turn day 0 into the last day of the month before.
            Calendar selected = Calendar.getInstance();
            selected.clear();
            selected.set(selectYear + 1, selectMonth, selectDay + 1);
            Calendar max = null;
            // A max year of 0 or less means no bound other than MAX_YEAR.
            if (maxYear > 0) {
                max = Calendar.getInstance();
                max.clear();
                // Month and day left at 0 roll back leniently. For example, maxYear 2024 with
                // neither set gives 30 November 2023.
                max.set(maxYear, maxMonth - 1, maxDay);
                // A preselected date past the latest date starts the wheels on the latest date
                // itself.
                if (selected.after(max)) {
                    selected = max;
                }
            }
            return new DatePickerDialog(context, selected, max, listener);
        }
    }
}
