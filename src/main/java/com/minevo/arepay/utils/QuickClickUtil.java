package com.minevo.arepay.utils;

/**
 * Debounce for buttons that start a request.
 */
public class QuickClickUtil {
    private static final long MIN_DELAY = 1000;
    /**
     * Starts at 0, so the first click passes.
     */
    private static long lastClick;

    /**
     * True when the click may go ahead: at least one second since the last click that went ahead.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // A rejected click does not move lastClick, so steady tapping still gets through once a
        // second.
        if (now - lastClick < MIN_DELAY) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
