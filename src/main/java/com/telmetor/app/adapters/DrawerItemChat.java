/*
 * One message as the conversation list shows it. Chating.LoadChat fills it from a chat_ table row:
 * post time, status, text, sender, resources and resKind. The bitmap is set only for image
 * messages.
 */
package com.telmetor.app.adapters;

import android.graphics.Bitmap;

public class DrawerItemChat {
    private String userId;
    private String postAt;
    /**
     * The raw stored string, e.g. a JSON array like ["pic1.jpg"]; LoadChat strips it before
     * building a download URL.
     */
    private String resources;
    private String text;
    private String status;
    /**
     * LoadChat compares this exact string to decide whether to download a picture.
     */
    private String resKind;
    /**
     * Null for non-image messages and when the download failed.
     */
    private Bitmap imageChat;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPostAt() {
        return postAt;
    }

    public void setPostAt(String postAt) {
        this.postAt = postAt;
    }

    public String getResources() {
        return resources;
    }

    public void setResources(String resources) {
        this.resources = resources;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getresKind() {
        return resKind;
    }

    public void setResKind(String resKind) {
        this.resKind = resKind;
    }

    public Bitmap getImageChat() {
        return imageChat;
    }

    public void setImageChat(Bitmap imageChat) {
        this.imageChat = imageChat;
    }
}
