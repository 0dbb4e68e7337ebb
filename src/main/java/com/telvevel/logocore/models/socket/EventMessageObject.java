/*
 * A socket event envelope that Gson writes as an "event" name with a "data" object of arbitrary
 * values.
 */
package com.telvevel.logocore.models.socket;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

@SuppressWarnings("unused")
public class EventMessageObject {
    @SerializedName("event")
    private String event;
    @SerializedName("data")
    private HashMap<String, Object> data;

    public EventMessageObject(String event) {
        // Starts with an empty, mutable map, so callers can put entries without a null check; with
        // no entries it serializes as an empty data object.
        this(event, new HashMap<>());
    }

    public EventMessageObject(String event, HashMap<String, Object> data) {
        this.event = event;
        this.data = data;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public String getEvent() {
        return event;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
