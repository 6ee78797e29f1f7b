/* Stand-in for the EZVIZ (萤石) open SDK, written for this project's tests: a device's details. */
package com.videogo.openapi.bean;

public class EZDeviceInfo {
    private final String deviceSerial;
    private final String deviceName;
    private final int status;

    public EZDeviceInfo(String deviceSerial, String deviceName, int status) {
        this.deviceSerial = deviceSerial;
        this.deviceName = deviceName;
        this.status = status;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /** 1 online, 0 offline. */
    public int getStatus() {
        return status;
    }
}
