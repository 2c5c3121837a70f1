/*
 * Reads from one JSON object whether QR codes are enabled in the employee and instructor roles,
 * together with the nested QrCodeInfo.
 */
package events2;

import java.io.Serializable;

import org.json.JSONObject;

public class QrCodeSettings implements Serializable {
    private boolean enabledAsEmployee;
    private boolean enabledAsInstructor;
    private QrCodeInfo qrCodeInfo;

    /**
     * Null input gives null. Both flags default to false, and qrCodeInfo is never null, because
     * QrCodeInfo.fromJson turns a missing "qrCodeInfo" object into an all-zero instance.
     */
    public static QrCodeSettings fromJson(JSONObject jo) {
        if (jo == null) return null;
        QrCodeSettings settings = new QrCodeSettings();
        settings.setEnabledAsEmployee(jo.optBoolean("qrCodeEnabledAsEmployee", false));
        settings.setEnabledAsInstructor(jo.optBoolean("qrCodeEnabledAsInstructor", false));
        settings.setQrCodeInfo(QrCodeInfo.fromJson(jo.optJSONObject("qrCodeInfo")));
        return settings;
    }


    public QrCodeInfo getQrCodeInfo() {
        return qrCodeInfo;
    }

    public boolean isEnabledAsEmployee() {
        return enabledAsEmployee;
    }

    public void setEnabledAsEmployee(boolean enabledAsEmployee) {
        this.enabledAsEmployee = enabledAsEmployee;
    }

    /**
     * The instructor flag is stored but has no getter in this class.
     */
    public void setEnabledAsInstructor(boolean enabledAsInstructor) {
        this.enabledAsInstructor = enabledAsInstructor;
    }

    public void setQrCodeInfo(QrCodeInfo qrCodeInfo) {
        this.qrCodeInfo = qrCodeInfo;
    }
}
