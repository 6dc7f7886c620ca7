/*
 * Mutable event object: create it, optionally call setType, then post it on the BusProvider bus.
 */
package com.rennodor.base.response;

/**
 * Event on the bus after a like changes: no type asks LikedFragment to reload, any type only
 * redraws the lists.
 */
public class Response_Bus {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
