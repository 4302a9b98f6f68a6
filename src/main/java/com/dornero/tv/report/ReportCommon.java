/*
 * Base for report payloads that turns an object's String fields into a query-string fragment by
 * reflection. getReportInfo walks from the runtime class up the superclass chain and stops at
 * Object. It emits superclass fields before subclass fields, so each subclass reports the common
 * device fields plus its own without serialization code of its own.
 */
package com.dornero.tv.report;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.net.URLEncoder;

@SuppressWarnings("unused")
public class ReportCommon {

    private String android_version;
    private String channel;
    private String time_stamp;
    private String ver_name;
    private String left_sdcard;
    private String mac;
    private String memory;
    private String address;
    private String manufacturer;
    private String network_type;
    private String disk;
    private String mode;

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public void setAndroid_version(String android_version) {
        this.android_version = android_version;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setVer_name(String ver_name) {
        this.ver_name = ver_name;
    }

    public void setLeft_sdcard(String left_sdcard) {
        this.left_sdcard = left_sdcard;
    }

    public void setDisk(String disk) {
        this.disk = disk;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getReportInfo() {
        return getReportInfo(getClass());
    }

    /**
     * Recursion runs on the superclass first, so for ReportLoginData the common fields come before
     * result; within one class the order is whatever getDeclaredFields returns.
     */
    private String getReportInfo(Class<?> cla) {
        String params = "";
        if (cla == null || cla.equals(Object.class)) {
            return params;
        }
        params += getReportInfo(cla.getSuperclass());
        Field[] fields = cla.getDeclaredFields();
        params += getReportResult(fields);
        return params;
    }

    private String getReportResult(Field[] fields) {
        String params = "";
        for (Field field : fields) {
            // Access has to be forced because every payload field is private.
            field.setAccessible(true);
            try {
                // Each field is read as a String; a field of any other type throws in the cast, is
                // caught, and is left out of the result.
                String param = (String)field.get(this);
                // Null or empty values are still sent as name= with nothing after it. For example,
                // mac "a b&c" loses the & and the space and goes out as &mac=abc.
                if (TextUtils.isEmpty(param)) {
                    param = "";
                } else {
                    param = URLEncoder.encode(
                            param.replace("&", "").replace("=", "").replace("|", "").replace(" ", "")
                                    .replace("\n", ""), "UTF-8");
                }
                params += "&" + field.getName() + "=" + param;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return params;
    }
}
