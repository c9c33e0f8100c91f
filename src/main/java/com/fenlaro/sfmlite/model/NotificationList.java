/*
 * Mutable record for one notification: id, title, message, image, type, timestamp and status, each
 * stored as a string and exposed through getters and setters of the same name.
 */
package com.fenlaro.sfmlite.model;

public class NotificationList {

    /**
     * All fields default to null because no constructor assigns them; a getter called before its
     * setter returns null.
     */
    private String u_notification_id;
    private String u_notification_message;
    /**
     * Unlike its siblings, this field and its accessors lack the u_ prefix, so any mapping by
     * field name must use notification_image.
     */
    private String notification_image;
    private String u_notification_type;
    /**
     * The timestamp is a raw string; no parsing or format check happens here, so sorting or
     * display code has to parse it itself.
     */
    private String u_notification_timestamp;
    /**
     * Status is likewise uninterpreted; any meaning comes from the code that sets and reads it.
     */
    private String u_notification_status;
    private String u_notification_title;

    public String getU_notification_title() {
        return u_notification_title;
    }

    public void setU_notification_title(String u_notification_title) {
        this.u_notification_title = u_notification_title;
    }

    public String getU_notification_id() {
        return u_notification_id;
    }

    public void setU_notification_id(String u_notification_id) {
        this.u_notification_id = u_notification_id;
    }

    public String getU_notification_message() {
        return u_notification_message;
    }

    public void setU_notification_message(String u_notification_message) {
        this.u_notification_message = u_notification_message;
    }

    public String getNotification_image() {
        return notification_image;
    }

    public void setNotification_image(String notification_image) {
        this.notification_image = notification_image;
    }

    public String getU_notification_type() {
        return u_notification_type;
    }

    public void setU_notification_type(String u_notification_type) {
        this.u_notification_type = u_notification_type;
    }

    public String getU_notification_timestamp() {
        return u_notification_timestamp;
    }

    public void setU_notification_timestamp(String u_notification_timestamp) {
        this.u_notification_timestamp = u_notification_timestamp;
    }

    public String getU_notification_status() {
        return u_notification_status;
    }

    public void setU_notification_status(String u_notification_status) {
        this.u_notification_status = u_notification_status;
    }

}
