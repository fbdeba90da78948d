/*
 * Builds, in code, a dialog anchored to the bottom, with cancel and confirm text buttons above a
 * row of scroll wheels. In its constructor, a subclass calls addWheel once per column, left to
 * right, then sets the numbers with fill, and reads the selections in onConfirm. Cancel only
 * dismisses; confirm dismisses and then calls onConfirm.
 */
package com.minevo.datepick;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;

/** The bottom sheet the three date pickers share: a cancel / confirm bar over a row of wheels. */
abstract class WheelDialog extends Dialog {
    /**
     * Year range of the year wheels; a year's wheel index is the year minus MIN_YEAR.
     */
    static final int MIN_YEAR = 1900;
    static final int MAX_YEAR = 2100;

    private final LinearLayout wheels;

    WheelDialog(Context context) {
        super(context);
        // Features must be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.addView(button("取消", 0xff999999, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        // A zero-width spacer with weight 1 pushes the two buttons to opposite ends of the bar.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(button("确定", 0xff27a4ff, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismissing leaves the wheel views and their selections intact, so onConfirm
                // still reads the chosen values.
                onConfirm();
            }
        }));
        root.addView(bar);

        wheels = new LinearLayout(context);
        // The wheel row is fixed at 220 dp, converted to pixels with the display density.
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (220 * density)));
        setContentView(root);

        Window window = getWindow();
        // A white background, bottom gravity and full width make the dialog sit as a sheet along
        // the bottom edge of the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Called after the confirm button closed the dialog. */
    abstract void onConfirm();

    LoopView addWheel() {
        LoopView wheel = new LoopView(getContext());
        // The wheel stops at its first and last item instead of wrapping around.
        wheel.setNotLoop();
        wheel.setTextSize(18);
        // Zero width with weight 1 gives every wheel an equal share of the row.
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return wheel;
    }

    /** Gives the wheel the numbers from..to (two digits at least) and moves it to value, kept in that range. */
    static void fill(LoopView wheel, int from, int to, int value) {
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Pads to two digits: 5 becomes "05", and 2024 stays "2024". The format uses the
            // default locale.
            items.add(String.format("%02d", i));
        }
        wheel.setItems(items);
        // Clamps value into from..to and then makes it an index: fill(wheel, 1, 28, 31) selects
        // index 27, the 28th.
        wheel.setCurrentPosition(Math.max(from, Math.min(value, to)) - from);
    }

    private TextView button(String text, int color, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 15 dp of padding on every side enlarges the tap area of the text button.
        int padding = (int) (15 * getContext().getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(listener);
        return button;
    }
}
