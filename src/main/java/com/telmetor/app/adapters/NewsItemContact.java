/*
 * A contact with its username and status text, plus a checked flag. The flag is false, the Java
 * default, until setChecked runs.
 */
package com.telmetor.app.adapters;

public class NewsItemContact {
    private String user;
    private String status;
    private boolean checked;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
