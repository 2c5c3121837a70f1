/*
 * Serializable value object describing one event: identity, texts, start and end times, sort
 * order, type, status flags, links and a category. Every field has a setter, but only title,
 * location, type, start time and enabled can be read back here.
 */
package events2;

import java.io.Serializable;

import calendar.EventTimeData;

/**
 * Default serialization writes every field, since none is transient.
 */
public class EventSummary implements Serializable {
    private long id;
    private String title;
    private String description;
    private String location;
    private long startTime;
    private long endTime;
    private long sortOrder;
    private String type;
    private boolean enabled;
    private String status;
    private String url;
    private String imageUrl;
    /**
     * Serializing an event also serializes this object, so a non-null EventTimeData must itself be
     * Serializable or the write throws NotSerializableException.
     */
    private EventTimeData category;
    private boolean cancelled;

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
   public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCategory(EventTimeData category) {
        this.category = category;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}
