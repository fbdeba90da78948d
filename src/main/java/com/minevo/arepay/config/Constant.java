package com.minevo.arepay.config;

import android.text.TextUtils;

import com.minevo.arepay.base.App;
import com.minevo.arepay.response.LoginResponse;
import com.minevo.arepay.utils.SPHelper;

/**
 * Display helpers that mask personal data, and the local path of downloaded share images.
 */
public class Constant {

    /**
     * Text tiled over the payment screens: the member's masked name and phone, "" when logged out.
     */
    public static String getWatermark() {
        LoginResponse login = SPHelper.getLoginData();
        // Covers both a logged-out user and a stored login without data.
        if (login == null || login.getData() == null) {
            return "";
        }
        return getMerName(login.getData().getName()) + " " + getMerPhone(login.getData().getMobilenumber());
    }

    /**
     * Bank name with the card's last four digits, e.g. "招商银行(1234)".
     */
    public static String getShowName(String bankName, String cardNumber) {
        return String.format("%s(%s)", bankName, lastFour(cardNumber));
    }

    /**
     * "13812345678" gives "138****5678".
     */
    public static String getMerPhone(String phone) {
        // null, "" and strings shorter than 7 are returned unmasked.
        if (TextUtils.isEmpty(phone) || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * Every character but the last is hidden: "张三丰" gives "**丰".
     */
    public static String getMerName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        // A one-character name gets no stars: "张" stays "张".
        return stars(name.length() - 1) + name.substring(name.length() - 1);
    }

    /**
     * ID number with only the first and last four characters shown.
     */
    public static String getCertNum(String certNum) {
        if (TextUtils.isEmpty(certNum) || certNum.length() < 8) {
            return certNum;
        }
        // One star per hidden character: 18 characters give 4 shown, 10 stars, 4 shown.
        return certNum.substring(0, 4) + stars(certNum.length() - 8) + certNum.substring(certNum.length() - 4);
    }

    /**
     * Card number with the first and last four digits shown: "6222 **** **** 1234".
     */
    public static String getCardString(String cardNumber) {
        if (TextUtils.isEmpty(cardNumber) || cardNumber.length() < 8) {
            return cardNumber;
        }
        // The star groups are fixed, so 16- and 19-digit cards look alike.
        return cardNumber.substring(0, 4) + " **** **** " + lastFour(cardNumber);
    }

    /**
     * Local copy of an image: files dir + the URL's last segment without its extension, as
     * ShareBusinessFragment, ShowShareImgActivity and SuperImgActivity build it.
     */
    public static String getFileName(String imageUrl) {
        // "…/share/abc.png" gives filesDir + "/abc". The URL needs a "." after its last "/", or
        // substring throws.
        return App.getApp().getFilesDir() + "/" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.lastIndexOf("."));
    }

    private static String lastFour(String number) {
        // Four characters or fewer are returned whole, and null stays null.
        if (number == null || number.length() <= 4) {
            return number;
        }
        return number.substring(number.length() - 4);
    }

    private static String stars(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
