/*
 * Carries one notification's fields, read from a JSON object or set one by one, plus a time in
 * milliseconds that the list sorts and formats. compareTo orders by time descending, so sorting a
 * list puts the latest message first. getDate and getStringDate both read that same time field.
 */
package com.aldevia.mesh.bluetooth.bean;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A notification shown in the message list. Sorted newest first.
 */
public class NotifyMsg implements Comparable<NotifyMsg> {
    private String type;
    private String handlers;
    private String msg;
    private int id;
    private String name;
    /**
     * Icon name.
     */
    private String image;
    private String homeName;
    /**
     * Milliseconds since the epoch.
     */
    private long time;

    public NotifyMsg() {
    }

    /**
     * Reads the JSON NotifyManage stores; the time is set afterwards.
     */
    public NotifyMsg(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // A missing key leaves the field null rather than filling in a default text, and a
            // missing id reads as 0.
            type = object.optString("type", null);
            handlers = object.optString("handlers", null);
            msg = object.optString("msg", null);
            id = object.optInt("id");
            name = object.optString("name", null);
            image = object.optString("image", null);
            homeName = object.optString("homeName", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getType() {
        return type;
    }

    public String getHandlers() {
        return handlers;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHomeName() {
        return homeName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Calendar getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /**
     * The time of day, "HH:mm".
     */
    public String getStringDate() {
        // The pattern is 24-hour and uses the device's default time zone, so the same time can
        // show differently on devices in different zones.
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    @Override
    public int compareTo(NotifyMsg another) {
        // Comparing the other message's time first reverses the natural order: with this time 5
        // and the other 9 the result is positive, so 9 sorts ahead of 5.
        return Long.compare(another.time, time);
    }
}
