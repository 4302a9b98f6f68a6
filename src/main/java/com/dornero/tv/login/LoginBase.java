/*
 * Contract for a login panel that takes key codes and focus changes.
 */
package com.dornero.tv.login;

public interface LoginBase {
    boolean handleKeyEvent(int keyCode);

    void setFocus(boolean isFocus);
}
