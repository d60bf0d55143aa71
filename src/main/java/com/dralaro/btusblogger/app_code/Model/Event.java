/*
 * Holds one logged event: its ID, whether it is a map mark or a data download, a location string,
 * a description and a creation time, all set once by the five-argument constructor and only read
 * afterwards.
 */
package com.dralaro.btusblogger.app_code.Model;

public class Event {
    /**
     * Leaves every field at its default, so ID is 0 and the other getters return null.
     */
    public Event() {
    }

    public Event(int ID, EventType eventTypeID, String latlng, String desc, long createTime) {
        this.ID = ID;
        this.EventTypeID = eventTypeID;
        this.Latlng = latlng;
        this.Description = desc;
        this.CreateTime = createTime;
    }

    public enum EventType {Mark, DownloadData}

    private int ID;
    private EventType EventTypeID;
    private String Latlng;
    private String Description;
    /**
     * Boxed, so it stays null after the no-argument constructor; the other constructor autoboxes
     * its long.
     */
    private Long CreateTime;

    public int getID() {
        return ID;
    }

    public EventType getEventTypeID() {
        return EventTypeID;
    }

    public String getLatlng() {
        return Latlng;
    }

    public String getDescription() {
        return Description;
    }

    public Long getCreateTime() {
        return CreateTime;
    }
}
