/*
 * Forms a top-level submission body for a filled form. It carries int ids for the form, the
 * booking, the opdId and the user, plus a list of FormQueResponse answers whose choices may hold
 * nested answers.
 */
package com.app.mobichikitsa.model.formData;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FormResponse {

    /**
     * The ids are primitive ints, so a missing key deserializes as 0 and is still written out as
     * 0. The String ids of CaseFormMainResponse, by contrast, stay null.
     */
    @SerializedName("formId")
    private int formId;

    @SerializedName("bookingId")
    private int bookingId;

    @SerializedName("opdId")
    private int opdId;

    @SerializedName("userId")
    private int userId;

    @SerializedName("formTypeId")
    private int formTypeId;

    /**
     * Uses the same JSON key as CaseFormMainResponse's answer list, but the element type differs,
     * so the two bodies are not interchangeable.
     */
    @SerializedName("formQueResponseList")
    private List<FormQueResponse> formQueResponseList;

    public int getBookingId() {
        return bookingId;
    }

    public int getFormId() {
        return formId;
    }

    public List<FormQueResponse> getFormQueResponseList() {
        return formQueResponseList;
    }

    public int getFormTypeId() {
        return formTypeId;
    }

    public int getOpdId() {
        return opdId;
    }

    public int getUserId() {
        return userId;
    }

    public void setBookingId(int bookingId) {
        this.bookingId = bookingId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public void setFormQueResponseList(List<FormQueResponse> formQueResponseList) {
        this.formQueResponseList = formQueResponseList;
    }

    public void setFormTypeId(int formTypeId) {
        this.formTypeId = formTypeId;
    }

    public void setOpdId(int opdId) {
        this.opdId = opdId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
