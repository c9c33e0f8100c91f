/*
 * Support ticket record that Gson fills from JSON: each field's @SerializedName gives its JSON
 * key, such as ht_ticket_no or ha_reply, while Java code uses camelCase accessors. @Expose marks
 * every field for inclusion when Gson is built with excludeFieldsWithoutExposeAnnotation; under a
 * default Gson it changes nothing. The ten string fields cover ticket id and number, department,
 * employee code, name, image, subject and message, a reply and a status.
 */
package com.fenlaro.sfmlite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SupportTicketBean {
    /**
     * haReply is the only field read from an ha_ key; the others but status all come from ht_
     * keys.
     */
    @SerializedName("ha_reply")
    @Expose
    private String haReply;
    @SerializedName("ht_id")
    @Expose
    private String htId;
    /**
     * Ticket number and id are separate keys, ht_ticket_no and ht_id, both kept as strings.
     */
    @SerializedName("ht_ticket_no")
    @Expose
    private String htTicketNo;
    @SerializedName("ht_department")
    @Expose
    private String htDepartment;
    @SerializedName("ht_employee_code")
    @Expose
    private String htEmployeeCode;
    @SerializedName("ht_employee_name")
    @Expose
    private String htEmployeeName;
    @SerializedName("ht_employee_image")
    @Expose
    private String htEmployeeImage;
    @SerializedName("ht_employee_subject")
    @Expose
    private String htEmployeeSubject;
    @SerializedName("ht_employee_message")
    @Expose
    private String htEmployeeMessage;
    /**
     * status maps to the bare key status with no prefix; when any key is missing from the JSON,
     * Gson leaves that field null.
     */
    @SerializedName("status")
    @Expose
    private String status;

    public String getHtEmployeeName() {
        return htEmployeeName;
    }

    public void setHtEmployeeName(String htEmployeeName) {
        this.htEmployeeName = htEmployeeName;
    }

    public String getHtTicketNo() {
        return htTicketNo;
    }

    public void setHtTicketNo(String htTicketNo) {
        this.htTicketNo = htTicketNo;
    }

    public String getHtEmployeeCode() {
        return htEmployeeCode;
    }

    public void setHtEmployeeCode(String htEmployeeCode) {
        this.htEmployeeCode = htEmployeeCode;
    }

    public String getHtEmployeeSubject() {
        return htEmployeeSubject;
    }

    public void setHtEmployeeSubject(String htEmployeeSubject) {
        this.htEmployeeSubject = htEmployeeSubject;
    }

    public String getHtDepartment() {
        return htDepartment;
    }

    public void setHtDepartment(String htDepartment) {
        this.htDepartment = htDepartment;
    }

    public String getHtEmployeeMessage() {
        return htEmployeeMessage;
    }

    public void setHtEmployeeMessage(String htEmployeeMessage) {
        this.htEmployeeMessage = htEmployeeMessage;
    }

    public String getHtEmployeeImage() {
        return htEmployeeImage;
    }

    public void setHtEmployeeImage(String htEmployeeImage) {
        this.htEmployeeImage = htEmployeeImage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHaReply() {
        return haReply;
    }

    public void setHaReply(String haReply) {
        this.haReply = haReply;
    }

    public String getHtId() {
        return htId;
    }

    public void setHtId(String htId) {
        this.htId = htId;
    }

}
