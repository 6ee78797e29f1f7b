/*
 * Stand-in for the EZVIZ (萤石) open SDK, written for this project's tests: a camera as the
 * camera service describes it (status 1 online, 0 offline).
 */
package com.videogo.openapi.bean.resp;

import java.io.Serializable;

public class CameraInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String cameraId;
    private String cameraName;
    private String deviceSerial;
    private int status;

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
