package com.app.mobichikitsa.model.formData;

import java.util.List;

import v3.JsonName;

/**
 * One answered question. Nested answers hang off formQueChoiceDtoList, one entry per chosen
 * choice.
 */
public class FormQueResponse {
    /**
     * A primitive, so a missing key leaves 0 rather than null.
     */
    @JsonName("queId")
    private int queId;

    @JsonName("queType")
    private String queType;

    @JsonName("inputAns")
    private String inputAns;

    @JsonName("masterId")
    private String masterId;

    /**
     * Boxed, so it may be null, and unboxing it in a condition without a check would throw.
     */
    @JsonName("master")
    private Boolean master;

    @JsonName("formQueChoiceDtoList")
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
