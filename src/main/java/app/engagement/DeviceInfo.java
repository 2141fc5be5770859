/*
 * Plain holder for device, app, build and user identifier strings, each starting at an empty or
 * fixed value and exposed both as public fields and through accessors.
 */
package app.engagement;

/**
 * Holder for device and user identifiers. platform has no setter, so it keeps its initial value
 * unless the public field is assigned directly.
 */
public class DeviceInfo {



    public String deviceId = "";
    public String userId = "";
    /**
     * buildNumber starts as the text 0 rather than empty, so an unset build still reads as a
     * number-like string.
     */
    public String buildNumber = "0";
    public String locale = "";
    public String appVersion = "";
    public String platform = "Android";
    /**
     * sdkVersion has a preset value that setSdkVersion can replace.
     */
    public String sdkVersion = "4.5.2";

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * These three have setters but no getters, so readers use the public fields directly.
     */
    public String isPlotline = "";
    public String osVersion = "";
    public String toApi24 = "";

    public void setIsPlotline(String isPlotline) {
        this.isPlotline = isPlotline;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setToApi24(String toApi24) {
        this.toApi24 = toApi24;
    }

}
