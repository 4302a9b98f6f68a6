package com.dornero.tv.login;

import android.app.Activity;

import host.Host;

/** The remote's way over LoginInput's keypad (1-3, 4-6, 7-9, delete-0-next), starting from its top-left key. */
public final class Keypad {
    private static int row, col;

    /** Types the digits, then moves to the last key ("发送" / "下一步") and presses it. */
    public static void enter(Activity a, String digits) {
        row = 0;
        col = 0;
        for (char ch : digits.toCharArray()) {
            int d = ch - '0';
            go(a, d == 0 ? 3 : (d - 1) / 3, d == 0 ? 1 : (d - 1) % 3);
            Host.press(a, Host.keyCode("ENTER"));
        }
        go(a, 3, 2);
        Host.press(a, Host.keyCode("ENTER"));
    }

    private static void go(Activity a, int r, int c) {
        for (; row < r; row++) Host.press(a, Host.keyCode("DOWN"));
        for (; row > r; row--) Host.press(a, Host.keyCode("UP"));
        for (; col < c; col++) Host.press(a, Host.keyCode("RIGHT"));
        for (; col > c; col--) Host.press(a, Host.keyCode("LEFT"));
    }

    private Keypad() {
    }
}
