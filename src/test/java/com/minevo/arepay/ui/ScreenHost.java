package com.minevo.arepay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevo.arepay.AppHost;
import com.minevo.arepay.HomeTabActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.base.App;
import com.minevo.arepay.utils.SPHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Screen-driving helpers shared by the share, membership and identity tests. */
public abstract class ScreenHost extends AppHost {

    /** The launcher (with the member status loaded when logged in) on the given tab. */
    public static HomeTabActivity home(int tab) {
        // Logged in, the launcher is driven only after the member status is stored; logged out, it
        // never comes, so there is no wait.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        if (SPHelper.getLoginData() != null) waitFor(() -> SPHelper.getMerstatusData() != null);
        click(home, tab);
        return home;
    }

    /** The activity the app started last; earlier ones are dropped. */
    public static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        // Empties the app's queue, so the next call sees only starts made after this one.
        shadowOf(App.getApp()).clearNextStartedActivities();
        return i;
    }

    /** Taps until the app lets the tap through (its one-second debounce runs on the real clock) and a screen starts; starts from before the tap are dropped first. */
    public static Intent tapToStart(Activity a, int id) {
        View v = a.findViewById(id);
        // Cleared before tapping, so a start left over from earlier cannot satisfy the wait below.
        shadowOf(App.getApp()).clearNextStartedActivities();
        waitFor(() -> {
            // Each try clicks again, because taps inside the debounce window start nothing.
            v.performClick();
            // Peeks rather than takes, so next() below still finds the intent.
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        return next(a);
    }

    public static <T extends Activity> T open(Class<T> type, Intent started) {
        // Fails here when the tap started a different screen than the one the caller expects.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest shown dialog of that type (a loading dialog may have come after it), or null. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, so a later dialog of another type does not hide it.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i))) return type.cast(all.get(i));
        }
        return null;
    }

    /** The texts of a showing dialog, "" when it is not showing. */
    public static String shown(Dialog d) {
        return d != null && d.isShowing() ? screenText(d.getWindow().getDecorView()) : "";
    }

    /** The first visible RecyclerView under root. */
    public static RecyclerView list(View root) {
        // An invisible RecyclerView is not returned, but its children are still searched, depth
        // first.
        if (root instanceof RecyclerView && root.getVisibility() == View.VISIBLE) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView rv = list(((ViewGroup) root).getChildAt(i));
                if (rv != null) return rv;
            }
        }
        return null;
    }

    /** The text of view id in each laid-out row. */
    public static List<String> rows(RecyclerView rv, int id) {
        settle(200);
        List<String> out = new ArrayList<>();
        // Reads only the rows that are laid out, not every adapter item.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(text(rv.getChildAt(i), id));
        return out;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views whose text contains the given text, ignoring case, so the first hit may be a
        // longer text.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no " + text, found.isEmpty());
        // Only the first match is clicked.
        found.get(0).performClick();
        settle(100);
    }
}
