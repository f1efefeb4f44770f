/*
 * Represents one answer in a CaseFormMainResponse: the question it answers, any typed text, and
 * the ids of picked choices. Picks from a master list are kept apart from ordinary choice picks.
 * Every field carries an explicit Gson key equal to its name.
 */
package com.app.mobichikitsa.model.formData;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CaseFormResponse {
    @SerializedName("formQuestionId")
    private Integer formQuestionId;

    @SerializedName("inputAnswer")
    private String inputAnswer;

    /**
     * This is a boxed Boolean, so it is null when the key is missing, and unboxing it directly
     * into a boolean would throw a NullPointerException.
     */
    @SerializedName("masterStatus")
    private Boolean masterStatus;

    /**
     * Like questionChoiceId, it starts as an empty list, so an answer with no picks serializes as
     * [] instead of being left out, as Gson does with null fields by default.
     */
    @SerializedName("masterChoiceIdList")
    private List<Integer> masterChoiceIdList = new ArrayList<>();

    @SerializedName("masterId")
    private String masterId;

    /**
     * Being an Integer, it stays null until set, which lets an answer carry no parent choice at
     * all.
     */
    @SerializedName("parentChoiceId")
    private Integer parentChoiceId;

    @SerializedName("queType")
    private String queType;

    /**
     * Holds a list despite the singular name, so several choice ids can be recorded for one
     * question.
     */
    @SerializedName("questionChoiceId")
    private List<Integer> questionChoiceId = new ArrayList<>();

    public Integer getFormQuestionId() {
        return formQuestionId;
    }

    public String getInputAnswer() {
        return inputAnswer;
    }

    public List<Integer> getMasterChoiceIdList() {
        return masterChoiceIdList;
    }

    public String getMasterId() {
        return masterId;
    }

    public Boolean getMasterStatus() {
        return masterStatus;
    }

    public Integer getParentChoiceId() {
        return parentChoiceId;
    }

    public String getQueType() {
        return queType;
    }

    public List<Integer> getQuestionChoiceId() {
        return questionChoiceId;
    }

    public void setFormQuestionId(Integer formQuestionId) {
        this.formQuestionId = formQuestionId;
    }

    public void setInputAnswer(String inputAnswer) {
        this.inputAnswer = inputAnswer;
    }

    public void setMasterChoiceIdList(List<Integer> masterChoiceIdList) {
        this.masterChoiceIdList = masterChoiceIdList;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public void setMasterStatus(Boolean masterStatus) {
        this.masterStatus = masterStatus;
    }

    public void setParentChoiceId(Integer parentChoiceId) {
        this.parentChoiceId = parentChoiceId;
    }

    public void setQueType(String queType) {
        this.queType = queType;
    }

    public void setQuestionChoiceId(List<Integer> questionChoiceId) {
        this.questionChoiceId = questionChoiceId;
    }
}
