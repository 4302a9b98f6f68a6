/*
 * Persists app-wide settings as key/value pairs in one preference store named by APP_STORAGE,
 * through static put/get pairs that each delegate to PreferenceHelper with the instance from
 * MarketApplication.getInstance(), so that instance must exist before any call. Strings, ints and
 * a boolean are stored directly, while the two time values are written as decimal strings and
 * parsed back as longs. Getters for int and boolean keys supply their own fallback defaults. The
 * child phone keys form a three-slot list in which the oldest entry is dropped when a fourth is
 * added.
 */
package com.dornero.tv.util;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dornero.tv.MarketApplication;

public class MarketShareData {

    /**
     * Name of the single preference store that every accessor below passes, so changing it leaves
     * previously saved values unread under the old name.
     */
    public static final String APP_STORAGE = "BestvMarket";
    public static final String KEY_LOGIN_UUID = "login_uuid";
    public static final String KEY_ADDRESS = "choosed_address";
    public static final String KEY_ADDRESS_ID = "choosed_address_id";
    public static final String KEY_USER_TOKEN = "user_token";
    public static final String KEY_SIDE_BAR_IMAGE = "side_bar_image";
    public static final String KEY_BEHIND_S_IMAGE = "behind_s_image";
    public static final String KEY_BEHIND_B_IMAGE = "behind_b_image";
    public static final String KEY_CHILD_PHONE = "child_phone_";//最多3个
    /**
     * Number of child phone slots; slot keys are KEY_CHILD_PHONE plus a 1-based index, giving
     * child_phone_1 to child_phone_3, and the shift in putChildPhone hard-codes slots 1 and 2, so
     * it only lines up with this value of 3.
     */
    public static final int KEY_CHILD_PHONE_NUM = 3;
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_UPGRADE_APK_VERSION_NAME = "download_apk";
    public static final String KEY_UPGRADE_APK_VERSION_CODE = "download_apk_ver_code";
    public static final String KEY_FORCE_UPGRADE = "force_upgrade";
    public static final String KEY_START_UP_IMAGE = "start_up_image";
    public static final String KEY_INSTALL_CHANNEL = "install_channel";
    /**
     * Base and system times are kept as decimal strings rather than ints or longs; see getBaseTime
     * and getSystemTime for what an empty value yields.
     */
    public static final String KEY_BASE_TIME = "base_time";
    public static final String KEY_SYSTEM_TIME = "system_time";
    public static final String KEY_MAC_ADDRESS = "mac_address";
    public static final String KEY_CHANNEL_CODE = "channel_code";

    public static void putUpgradeApkVersionName(String verName){
        Log.d("hl", "int putUpgradeApkVersionName " + verName);
        PreferenceHelper
                .putString(MarketApplication.getInstance(), APP_STORAGE,
                        KEY_UPGRADE_APK_VERSION_NAME, verName);
    }

    public static String getUpgradeApkVersionName(){
        return PreferenceHelper.getString(MarketApplication.getInstance(),
                APP_STORAGE, KEY_UPGRADE_APK_VERSION_NAME);
    }

    public static void putUpgradeApkVersionCode(int verCode){
        Log.d("hl", "into putUpgradeApkVersionCode " + verCode);
        PreferenceHelper
                .putInt(MarketApplication.getInstance(), APP_STORAGE,
                        KEY_UPGRADE_APK_VERSION_CODE, verCode);
    }

    /**
     * Returns 0 when no version code has been stored yet.
     */
    public static int getUpgradeApkVersionCode(){
        return PreferenceHelper.getInt(MarketApplication.getInstance(),
                APP_STORAGE, KEY_UPGRADE_APK_VERSION_CODE,0);
    }
    public static void putSideBarImage(String url) {
        PreferenceHelper
                .putString(MarketApplication.getInstance(), APP_STORAGE,
                        KEY_SIDE_BAR_IMAGE, url);
    }

    public static String getSideBarImage() {
        return PreferenceHelper.getString(MarketApplication.getInstance(),
                APP_STORAGE, KEY_SIDE_BAR_IMAGE);
    }

    public static void putBehindSImage(String url) {
        PreferenceHelper
                .putString(MarketApplication.getInstance(), APP_STORAGE,
                        KEY_BEHIND_S_IMAGE, url);
    }

    public static String getBehindSImage() {
        return PreferenceHelper.getString(MarketApplication.getInstance(),
                APP_STORAGE, KEY_BEHIND_S_IMAGE);
    }

    public static void putBehindBImage(String url) {
        PreferenceHelper
                .putString(MarketApplication.getInstance(), APP_STORAGE,
                        KEY_BEHIND_B_IMAGE, url);
    }

    public static String getBehindBImage() {
        return PreferenceHelper.getString(MarketApplication.getInstance(),
                APP_STORAGE, KEY_BEHIND_B_IMAGE);
    }

    public static void putUUID(String value) {
        PreferenceHelper.putString(MarketApplication.getInstance(), APP_STORAGE, KEY_LOGIN_UUID, value);
    }

    public static String getUUID() {
        return PreferenceHelper.getString(MarketApplication.getInstance(), APP_STORAGE, KEY_LOGIN_UUID);
    }

    public static void putAddress(String value) {
        PreferenceHelper.putString(MarketApplication.getInstance(), APP_STORAGE, KEY_ADDRESS, value);
    }

    public static String getAddress() {
        return PreferenceHelper.getString(MarketApplication.getInstance(), APP_STORAGE, KEY_ADDRESS);
    }

    public static void putAddresId(int value) {
        PreferenceHelper.putInt(MarketApplication.getInstance(), APP_STORAGE, KEY_ADDRESS_ID, value);
    }

    /**
     * -1 marks that no address id has been saved.
     */
    public static int getAddressId() {
        return PreferenceHelper.getInt(MarketApplication.getInstance(), APP_STORAGE, KEY_ADDRESS_ID, -1);
    }

    public static void putUserToken(String value) {
        PreferenceHelper.putString(MarketApplication.getInstance(), APP_STORAGE, KEY_USER_TOKEN, value);
    }

    public static String getUserToken() {
        return PreferenceHelper.getString(MarketApplication.getInstance(), APP_STORAGE, KEY_USER_TOKEN);
    }

    /**
     * Saves the phone into the first slot, counted from 1, whose value reads back as null; when
     * all three are filled, the entries move down one slot and the new phone goes into the last.
     * Example: with slots A, B, C, adding D leaves B, C, D, so A, the oldest, is dropped.
     */
    public static void putChildPhone(String phone) {
        boolean isWrite = false;
        for (int i = 1; i <= KEY_CHILD_PHONE_NUM; i++) {
            if (getChildPhone(i) == null) {
                PreferenceHelper.putString(MarketApplication.getInstance(), APP_STORAGE, KEY_CHILD_PHONE + i, phone);
                isWrite = true;
                break;
            }
        }
        // Slots 1 and 2 are rewritten from slots 2 and 3 before slot 3 is replaced; writing slot 3
        // first would copy the new phone forward instead of the old one.
        if (!isWrite) {
            PreferenceHelper.putString(MarketApplication.getInstance(), APP_STORAGE, KEY_CHILD_PHONE + "1", getChildPhone(2));
            PreferenceHelper.putString(MarketApplication.getInstance(), APP_STORAGE, KEY_CHILD_PHONE + "2", getChildPhone(3));
            PreferenceHelper.putString(MarketApplication.getInstance(), APP_STORAGE, KEY_CHILD_PHONE + KEY_CHILD_PHONE_NUM, phone);
        }
    }

    /**
     * num is expected to run from 1 to KEY_CHILD_PHONE_NUM; any other int just forms a key that
     * putChildPhone never writes.
     */
    public static String getChildPhone(int num) {
        return PreferenceHelper.getString(MarketApplication.getInstance(), APP_STORAGE, KEY_CHILD_PHONE + num);
    }

    /**
     * Returns -1 until putAppVersion has been called.
     */
    public static int getAppVersion(){
        return PreferenceHelper.getInt(MarketApplication.getInstance(), APP_STORAGE, KEY_APP_VERSION,-1);
    }

    public  static void putAppVersion(int version){
        PreferenceHelper.putInt(MarketApplication.getInstance(), APP_STORAGE, KEY_APP_VERSION,version);
    }

    public static void putForceUpdate(boolean isForceUpdate){
        PreferenceHelper
                .putBool(MarketApplication.getInstance(), APP_STORAGE,
                        KEY_FORCE_UPGRADE, isForceUpdate);
    }

    /**
     * Defaults to false when the flag was never stored.
     */
    public static boolean getForceUpdate(){
        return PreferenceHelper.getBool(MarketApplication.getInstance(),
                APP_STORAGE, KEY_FORCE_UPGRADE,false);
    }

    public static String getStartupImage(){
        return PreferenceHelper.getString(MarketApplication.getInstance(), APP_STORAGE, KEY_START_UP_IMAGE);
    }

    public static void putStartupImage(String image){
        PreferenceHelper.putString(MarketApplication.getInstance(), APP_STORAGE,
                KEY_START_UP_IMAGE, image);
    }

    public static String getInstallChannel(){
        return PreferenceHelper.getString(MarketApplication.getInstance(), APP_STORAGE, KEY_INSTALL_CHANNEL);
    }

    public static void putInstallChannel(String channel){
        PreferenceHelper.putString(MarketApplication.getInstance(), APP_STORAGE,
                KEY_INSTALL_CHANNEL, channel);
    }

    /**
     * Returns the stored value when present; an empty or missing entry yields the current
     * wall-clock time instead. A stored string that is not a number makes Long.parseLong throw
     * NumberFormatException.
     */
    public static long getBaseTime(){
        String baseTime = PreferenceHelper.getString(MarketApplication.getInstance(),
                APP_STORAGE, KEY_BASE_TIME);
        return TextUtils.isEmpty(baseTime) ? System.currentTimeMillis()
                : Long.parseLong(baseTime);
    }

    public static void putBaseTime(long baseTime){
        // -1 acts as "now": putBaseTime(-1) stores System.currentTimeMillis() taken at the moment
        // of the call.
        baseTime = baseTime == -1 ? System.currentTimeMillis() : baseTime;
        PreferenceHelper.putString(MarketApplication.getInstance(), APP_STORAGE,
                KEY_BASE_TIME, String.valueOf(baseTime));
    }

    /**
     * The fallback is SystemClock.elapsedRealtime(), milliseconds since boot, not wall-clock time,
     * so it is on a different scale from the fallback in getBaseTime.
     */
    public static long getSystemTime(){
        String systemTime = PreferenceHelper.getString(MarketApplication.getInstance(),
                APP_STORAGE, KEY_SYSTEM_TIME);
        return TextUtils.isEmpty(systemTime) ? SystemClock.elapsedRealtime()
                : Long.parseLong(systemTime);
    }

    /**
     * Stores the time exactly as given; unlike putBaseTime, -1 gets no substitution.
     */
    public static void putSystemTime(long time){
        PreferenceHelper.putString(MarketApplication.getInstance(), APP_STORAGE,
                KEY_SYSTEM_TIME, String.valueOf(time));
    }

    public static String getMacAddress(){
        return PreferenceHelper.getString(MarketApplication.getInstance(), APP_STORAGE, KEY_MAC_ADDRESS);
    }

    public static void putMacAddress(String mac){
        PreferenceHelper.putString(MarketApplication.getInstance(), APP_STORAGE,
                KEY_MAC_ADDRESS, mac);
    }

    /**
     * The id is saved under KEY_CHANNEL_CODE; getChannelId returns -1 when none is stored.
     */
    public static void putChannelId(int  channelId){
        PreferenceHelper.putInt(MarketApplication.getInstance(), APP_STORAGE,
                KEY_CHANNEL_CODE, channelId);
    }

    public static int getChannelId(){
        return PreferenceHelper.getInt(MarketApplication.getInstance(), APP_STORAGE,
                KEY_CHANNEL_CODE, -1);
    }
}
