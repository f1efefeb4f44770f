/*
 * Records the answer to one question in a FormResponse: typed input, a master-list reference, and
 * the picked choices. Each picked choice can carry answers to its own nested questions through
 * FormQueChoiceDto. The recursion ends at a FormQueResponse whose choice list is null or empty.
 */
package com.app.mobichikitsa.model.formData;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FormQueResponse {
    @SerializedName("queId")
    private int queId;

    @SerializedName("queType")
    private String queType;

    @SerializedName("inputAns")
    private String inputAns;

    @SerializedName("masterId")
    private String masterId;

    /**
     * Boxed, like Question.master, so it is null when absent; compare it with Boolean.TRUE instead
     * of unboxing it.
     */
    @SerializedName("master")
    private Boolean master;

    /**
     * Has no initializer, so this is null, not empty, when the JSON lacks the key.
     */
    @SerializedName("formQueChoiceDtoList")
    private List<FormQueChoiceDto> formQueChoiceDtoList;

    public List<FormQueChoiceDto> getFormQueChoiceDtoList() {
        return formQueChoiceDtoList;
    }

    public String getInputAns() {
        return inputAns;
    }

    public Boolean getMaster() {
        return master;
    }

    public String getMasterId() {
        return masterId;
    }

    public int getQueId() {
        return queId;
    }

    public String getQueType() {
        return queType;
    }

    public void setFormQueChoiceDtoList(List<FormQueChoiceDto> formQueChoiceDtoList) {
        this.formQueChoiceDtoList = formQueChoiceDtoList;
    }

    public void setInputAns(String inputAns) {
        this.inputAns = inputAns;
    }

    public void setMaster(Boolean master) {
        this.master = master;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public void setQueId(int queId) {
        this.queId = queId;
    }

    public void setQueType(String queType) {
        this.queType = queType;
    }
}
