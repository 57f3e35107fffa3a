/*
 * Plain holder for one scheduled notification, filled through setters and read through getters.
 */
package com.pelrerex.hrbrid.common.bean;

/**
 * A scheduled local notification (a row of the push table).
 */
public class LocalMessage {
    private int id;
    private String title;
    private String message;
    private String action;
    /** When to show it, epoch seconds. */
    private int timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * action has a setter but no getter, so this string is the only way its value is seen outside
     * the class.
     */
    @Override
    public String toString() {
        return "LocalMessage{id=" + id + ", title='" + title + "', message='" + message + "', action='" + action
                + "', timestamp=" + timestamp + '}';
    }
}
