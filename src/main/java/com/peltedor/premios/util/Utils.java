package com.peltedor.premios.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's coins, lives and 24-hour wait for new lives, kept in SharedPreferences.
 */
public class Utils {
    /**
     * 86,400,000 ms; the 1000L makes the last multiplication long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final SharedPreferences prefs;

    public Utils(Context context) {
        prefs = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
    }

    public int getCoins() {
        return prefs.getInt("coins", 0);
    }

    public void setCoin(int coins) {
        prefs.edit().putInt("coins", coins).apply();
    }

    public int getLive() {
        // Nothing stored yet means a new user, who starts with 3 lives.
        return prefs.getInt("live", 3);
    }

    public void setLive(int live) {
        prefs.edit().putInt("live", live).apply();
    }

    public boolean waitFor24Hour() {
        return getWaitLeft() > 0;
    }

    /**
     * true starts the wait now, unless one is already running.
     */
    public void waitFor24Hour(boolean start) {
        // A running wait is not restarted, so repeated calls can't push its end later.
        if (start && !waitFor24Hour()) {
            prefs.edit().putLong("waitStart", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Milliseconds left of the 24-hour wait, 0 when none runs.
     */
    public long getWaitLeft() {
        long start = prefs.getLong("waitStart", 0);
        // 0 means no wait was ever started; once the day has passed this stays 0 without clearing
        // the key.
        return start == 0 ? 0 : Math.max(0, start + DAY - System.currentTimeMillis());
    }
}
