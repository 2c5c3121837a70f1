/*
 * Serializable holder for a point in time, with no logic of its own. It stores separate calendar
 * fields, epoch milliseconds, a label, a zone name, an offset, a DST flag and start and end
 * calendars. Every field is set on its own, and nothing keeps the calendar fields, epochMillis,
 * offset or the calendars consistent with one another, so callers must fill in matching values
 * themselves.
 */
package app.course.progress2;

import java.io.Serializable;
import java.util.GregorianCalendar;

public class AttemptTime implements Serializable {
    /**
     * All ints default to 0 until set, so an unset year reads as 0 and not as an error.
     */
    private int year, month, day, hour, minute, second, offset, week, dayOfYear;
    private String label, timeZone;
    /**
     * This is a separate value from the fields above; for example, setEpochMillis does not
     * recompute hour or day, and setHour does not change epochMillis.
     */
    private long epochMillis;
    private boolean dst;
    /**
     * The setters store the GregorianCalendar references they are given, so a caller that later
     * changes its calendar also changes what this object holds.
     */
    private GregorianCalendar startTime, endTime;

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -8083550502844255579L;

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setEpochMillis(long epochMillis) {
        this.epochMillis = epochMillis;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getYear() {
        return year;
    }

    public int getMinute() {
        return minute;
    }

    public int getOffset() {
        return offset;
    }

    public int getMonth() {
        return month;
    }

    public int getSecond() {
        return second;
    }

    public int getDay() {
        return day;
    }

    public int getWeek() {
        return week;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public long getEpochMillis() {
        return epochMillis;
    }

    public String getLabel() {
        return label;
    }

    public int getHour() {
        return hour;
    }

    public boolean isDst() {
        return dst;
    }

    public void setYear(int year) {
        this.year = year;
    }


    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setEndTime(GregorianCalendar endTime) {
        this.endTime = endTime;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setStartTime(GregorianCalendar startTime) {
        this.startTime = startTime;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setDst(boolean dst) {
        this.dst = dst;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setDayOfYear(int dayOfYear) {
        this.dayOfYear = dayOfYear;
    }
}
