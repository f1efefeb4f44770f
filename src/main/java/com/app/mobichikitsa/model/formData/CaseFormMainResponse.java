/*
 * Holds one submitted form's identifiers together with a flat list of CaseFormResponse answers,
 * shaped for Gson. The list is not nested; each answer carries its own parentChoiceId instead,
 * unlike FormResponse, whose answers nest through FormQueChoiceDto.
 */
package com.app.mobichikitsa.model.formData;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CaseFormMainResponse {

    /**
     * Identifiers are Strings here, whereas FormResponse keeps the same ids as ints; fields
     * without an annotation use their field names as JSON keys under Gson.
     */
    private String formId;
    private String bookingId;
    private String formResponseTimelineId;
    private String opdId;
    private String formTypeId;
    /**
     * Reads and writes the JSON key formQueResponseList. It starts as an empty list, so answers
     * can be added without a null check, but the setter accepts null.
     */
    @SerializedName("formQueResponseList")
    private List<CaseFormResponse> caseFormResponseList = new ArrayList<>();

    public String getBookingId() {
        return bookingId;
    }

    public List<CaseFormResponse> getCaseFormResponseList() {
        return caseFormResponseList;
    }

    public String getFormId() {
        return formId;
    }

    public String getFormResponseTimelineId() {
        return formResponseTimelineId;
    }

    public String getFormTypeId() {
        return formTypeId;
    }

    public String getOpdId() {
        return opdId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public void setCaseFormResponseList(List<CaseFormResponse> caseFormResponseList) {
        this.caseFormResponseList = caseFormResponseList;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setFormResponseTimelineId(String formResponseTimelineId) {
        this.formResponseTimelineId = formResponseTimelineId;
    }

    public void setFormTypeId(String formTypeId) {
        this.formTypeId = formTypeId;
    }

    public void setOpdId(String opdId) {
        this.opdId = opdId;
    }
}
