/*
 * Holds one speak message's text, post time, status, sender id and resources as strings. Plain
 * accessors set and read them without checks. Each field is null until its setter runs.
 */
package com.telmetor.app.adapters;

public class DrawerItemSpeakAvatar {
    private String text;
    private String postAt;
    private String status;
    private String userId;
    /**
     * Kept exactly as given; nothing here parses it.
     */
    private String resources;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPostAt() {
        return postAt;
    }

    public void setPostAt(String postAt) {
        this.postAt = postAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getResources() {
        return resources;
    }

    public void setResources(String resources) {
        this.resources = resources;
    }
}
