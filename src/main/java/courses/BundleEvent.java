/*
 * Serializable holder for one event inside an event bundle, filled through its setters by
 * EventBundleDetails.fromJson. Getters exist only for id, title, location, seat count, start time
 * and bundle index; the other flags and the from/to strings are set but never read here.
 */
package courses;

import java.io.Serializable;

public class BundleEvent implements Serializable{

    private String title, location, from, to;
    /**
     * bundleIndex is the index passed to fromJson for the bundle being parsed; seatsNr is -1 when
     * fromJson found no positive seat count.
     */
    private int id, seatsNr, bundleIndex;
    /**
     * availableYet holds the negation of the JSON "notAvailableYet" flag.
     */
    private boolean registered, rejected, reserved, maxed, available, sameDate, availableYet;
    /**
     * Both times come from optLong, so they are 0 when the JSON lacks them.
     */
    private long startTime, endTime;

    public int getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public int getSeatsNr() {
        return seatsNr;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public int getBundleIndex() {
        return bundleIndex;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setAvailableYet(boolean availableYet) {
        this.availableYet = availableYet;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMaxed(boolean maxed) {
        this.maxed = maxed;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public void setSameDate(boolean sameDate) {
        this.sameDate = sameDate;
    }

    public void setSeatsNr(int seatsNr) {
        this.seatsNr = seatsNr;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setBundleIndex(int bundleIndex) {
        this.bundleIndex = bundleIndex;
    }
}
