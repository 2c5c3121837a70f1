/*
 * Holds an event's QR code parameters, read from JSON: event id, user id, duration and passing
 * score.
 */
package events2;

import java.io.Serializable;

import org.json.JSONObject;

public class QrCodeInfo implements Serializable {
    private int duration;
    private long eventId;
    private int passingScore;
    private long userId;

    /**
     * Never returns null. A null object gives an instance with every field 0, and each missing key
     * also reads as 0 through optLong or optInt.
     */
    public static QrCodeInfo fromJson(JSONObject jo) {
        QrCodeInfo qrCodeInfo = new QrCodeInfo();
        if (jo != null) {
            qrCodeInfo.setEventId(jo.optLong("eventId"));
            qrCodeInfo.setUserId(jo.optLong("userId"));
            qrCodeInfo.setDuration(jo.optInt("duration"));
            qrCodeInfo.setPassingScore(jo.optInt("passingScore"));
        }
        return qrCodeInfo;
    }


    public int getDuration() {
        return duration;
    }

    public long getEventId() {
        return eventId;
    }

    public int getPassingScore() {
        return passingScore;
    }

    public long getUserId() {
        return userId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setPassingScore(int passingScore) {
        this.passingScore = passingScore;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
