package com.minevo.arepay.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.minevo.arepay.base.App;
import com.minevo.arepay.response.LoginResponse;
import com.minevo.arepay.response.MerStatusResponse;

/**
 * What the app keeps between runs, in one SharedPreferences file. Objects are stored as JSON.
 */
public class SPHelper {
    private static final String FILE = "arepay";
    private static final String LOGIN = "login_data";
    private static final String MER_STATUS = "merstatus_data";
    private static final String PAY_PSW = "pay_psw";
    private static final String QUIT_CONFIRM = "quit_confirm";
    private static final String VERSION_CODE = "version_code";
    private static final Gson GSON = new Gson();

    /**
     * Uses the application context, so it works with no activity open. All keys live in the one
     * file "arepay".
     */
    private static SharedPreferences sp() {
        return App.getApp().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The logged-in member, null when logged out.
     */
    public static LoginResponse getLoginData() {
        // Nothing stored reads as null, and so does a stored null.
        return GSON.fromJson(sp().getString(LOGIN, null), LoginResponse.class);
    }

    public static void setLoginData(LoginResponse data) {
        // A null data is stored as "null", which reads back as null.
        sp().edit().putString(LOGIN, GSON.toJson(data)).apply();
    }

    public static MerStatusResponse getMerstatusData() {
        return GSON.fromJson(sp().getString(MER_STATUS, null), MerStatusResponse.class);
    }

    public static void setMerstatusData(MerStatusResponse data) {
        sp().edit().putString(MER_STATUS, GSON.toJson(data)).apply();
    }

    /**
     * The payment password checked on the device; null when none has been set.
     */
    public static String getPayPsw() {
        return sp().getString(PAY_PSW, null);
    }

    public static void setPayPsw(String payPsw) {
        sp().edit().putString(PAY_PSW, payPsw).apply();
    }

    /**
     * "1" once the user has confirmed the "logged in on another device" notice.
     */
    public static String getQuitConfirm() {
        // "" until a value is set.
        return sp().getString(QUIT_CONFIRM, "");
    }

    public static void setQuitConfirm(String quitConfirm) {
        sp().edit().putString(QUIT_CONFIRM, quitConfirm).apply();
    }

    /**
     * Newest version code the server offers, 0 until the updater has stored one.
     */
    public static int getVersionCode() {
        // Written by UpdateUtil each time the server answers with status "00".
        return sp().getInt(VERSION_CODE, 0);
    }

    public static void setVersionCode(int versionCode) {
        sp().edit().putInt(VERSION_CODE, versionCode).apply();
    }

    public static void clearAllData() {
        // Removes every key in the file, including the stored version code and the notice
        // confirmation.
        sp().edit().clear().apply();
    }
}
