package com.dornero.tv.util;

import java.util.regex.Pattern;

public class CommonUtils {

    /** Mainland mobile number: 11 digits starting with 1 and a second digit 3-9. */
    private static final Pattern PHONE_NO = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * null becomes "", anything else is returned unchanged.
     */
    public static String safeString(String str) {
        return str == null ? "" : str;
    }

    /**
     * Surrounding blanks are ignored, so a number picked from the stored history (shown with
     * leading spaces) is accepted.
     */
    public static boolean isPhoneNO(String phone) {
        return phone != null && PHONE_NO.matcher(phone.trim()).matches();
    }
}
