/*
 * Base fields shared by most responses; the screens shown treat status "00" as success and then
 * show msg.
 */
package com.minevo.arepay.response;

public class ResponseResult {

    private String status;
    private String msg;
    private String deviceid;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getDeviceid() {
        return deviceid;
    }
}
