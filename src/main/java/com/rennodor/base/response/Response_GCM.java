/*
 * Gson fills these fields by name from the JSON reply, so each field name must match a reply key
 * exactly, underscores included. A key missing from the reply leaves its field null. Every value
 * is a string, flags included, so callers compare text such as "true" rather than booleans.
 */
package com.rennodor.base.response;

/**
 * The reply of gcm.php: the registration status, the update flag, a link to open instead, and the
 * settings IntroActivity saves.
 */
public class Response_GCM {
    /**
     * There are no setters and no constructor; Gson sets the private fields by reflection.
     */
    private String status, update, web, web_msg, type, key, keyword, banner, banner_img, banner_view, end_ad, view, privacy, simple, screen, showad;

    public String getStatus() {
        return status;
    }

    public String getUpdate() {
        return update;
    }

    public String getWeb() {
        return web;
    }

    public String getWeb_msg() {
        return web_msg;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getBanner() {
        return banner;
    }

    public String getBanner_img() {
        return banner_img;
    }

    public String getBanner_view() {
        return banner_view;
    }

    public String getEnd_ad() {
        return end_ad;
    }

    public String getView() {
        return view;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getSimple() {
        return simple;
    }

    public String getScreen() {
        return screen;
    }

    public String getShowad() {
        return showad;
    }
}
