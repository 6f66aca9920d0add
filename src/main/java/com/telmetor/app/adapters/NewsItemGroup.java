package com.telmetor.app.adapters;

import android.graphics.Bitmap;

public class NewsItemGroup {
    private String chat;
    private String converID;
    private String user;
    private Bitmap picture;

    public String getChat() {
        return chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public String getConverID() {
        return converID;
    }

    public void setConverID(String converID) {
        this.converID = converID;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Bitmap getPicture() {
        return picture;
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
    }
}
