/*
 * Models one question of a form definition. It carries both what Gson reads from JSON and mutable
 * state that is set while the form is filled. The annotated fields hold the question text, its
 * type, its choices and its recorded responses. The unannotated fields hold state set through
 * setters: parent ids and titles, nesting level, section name, master-list entries and picks, the
 * current response and flags. Since choices hold further Questions, the structure is a tree.
 */
package com.app.mobichikitsa.model.formData;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Question {
    /**
     * Package-private, so classes in this package can read it directly; it is null, not empty,
     * when the JSON lacks the key.
     */
    @SerializedName("responses")
    List<Responses> responses;
    @SerializedName("choices")
    private List<Choice> choices;
    @SerializedName("formQuestionId")
    private int formQuestionId;
    @SerializedName("question")
    private String question;
    @SerializedName("queType")
    private String queType;
    /**
     * Boxed, as is mandatory, so either may be null when absent; test it with Boolean.TRUE.equals,
     * because unboxing a null value would throw.
     */
    @SerializedName("master")
    private Boolean master;
    @SerializedName("mandatory")
    private Boolean mandatory;
    @SerializedName("masterId")
    private String masterId;
    @SerializedName("questionImage")
    String questionImage;

    /**
     * Being a double, it can hold fractional orders such as 2.5 between whole ones.
     */
    @SerializedName("questionOrder")
    private double questionOrder;
    @SerializedName("textAnswerValue")
    String textAnswerValue;
    /**
     * Starts as an empty string instead of null, so callers can check isEmpty without a null test.
     */
    private String responseValue = "";



    /**
     * Uses the same FormQueChoiceDto type as FormQueResponse's choice list.
     */
    private List<FormQueChoiceDto> masterSelectedChoices = new ArrayList<>();
    /**
     * Holds a text form of the picks above, kept separately. Nothing here keeps it in step with
     * masterSelectedChoices, so whoever changes one must update the other.
     */
    private String masterSelectedChoicesLabels = "";
    private List<MasterData> masterDataList = new ArrayList<>();
    private boolean isSelected = false;

    /**
     * Starts at -1, as does parentChoiceId, so a question whose parent was never set reads -1
     * instead of 0.
     */
    private int parentQuestionId = -1;
    /**
     * Parent ids and titles are kept as lists. The setters replace the list object itself, so
     * passing one list to several questions makes them share any later edits.
     */
    private List<Integer> parentQuestionIdList = new ArrayList<>();
    private List<String> parentQuestionTitleList = new ArrayList<>();
    private int parentChoiceId = -1;
    private String parentTitle = "";
    private String sectionName = "";
    /**
     * Has no initializer, so the level is 0 until set.
     */
    private int level;
    private String multipleChoiceChoiceLabel = "";
    /**
     * Defaults to true, unlike isSelected, and stays true unless a caller clears it; Gson also
     * maps a JSON prePopulated key onto it.
     */
    private boolean prePopulated=true;

    public List<Choice> getChoices() {
        return choices;
    }

    public int getFormQuestionId() {
        return formQuestionId;
    }

    public int getLevel() {
        return level;
    }

    public Boolean getMandatory() {
        return mandatory;
    }

    public Boolean getMaster() {
        return master;
    }

    public List<MasterData> getMasterDataList() {
        return masterDataList;
    }

    public String getMasterId() {
        return masterId;
    }

    public List<FormQueChoiceDto> getMasterSelectedChoices() {
        return masterSelectedChoices;
    }

    public String getMasterSelectedChoicesLabels() {
        return masterSelectedChoicesLabels;
    }

    public String getMultipleChoiceChoiceLabel() {
        return multipleChoiceChoiceLabel;
    }

    public int getParentChoiceId() {
        return parentChoiceId;
    }

    public int getParentQuestionId() {
        return parentQuestionId;
    }

    public List<Integer> getParentQuestionIdList() {
        return parentQuestionIdList;
    }

    public List<String>  getParentQuestionTitleList() {
        return parentQuestionTitleList;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public String getQueType() {
        return queType;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public double getQuestionOrder() {
        return questionOrder;
    }

    public String getResponseValue() {
        return responseValue;
    }

    public List<Responses> getResponses() {
        return responses;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getTextAnswerValue() {
        return textAnswerValue;
    }

    public boolean isPrePopulated() {
        return prePopulated;
    }

    public boolean isSelected() {
        return isSelected;
    }




    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }

    public void setFormQuestionId(int formQuestionId) {
        this.formQuestionId = formQuestionId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMandatory(Boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setMaster(Boolean master) {
        this.master = master;
    }

    public void setMasterDataList(List<MasterData> masterDataList) {
        this.masterDataList = masterDataList;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public void setMasterSelectedChoices(List<FormQueChoiceDto> masterSelectedChoices) {
        this.masterSelectedChoices = masterSelectedChoices;
    }

    public void setMasterSelectedChoicesLabels(String masterSelectedChoicesLabels) {
        this.masterSelectedChoicesLabels = masterSelectedChoicesLabels;
    }

    public void setMultipleChoiceChoiceLabel(String multipleChoiceChoiceLabel) {
        this.multipleChoiceChoiceLabel = multipleChoiceChoiceLabel;
    }


    public void setParentChoiceId(int parentChoiceId) {
        this.parentChoiceId = parentChoiceId;
    }

    public void setParentQuestionId(int parentQuestionId) {
        this.parentQuestionId = parentQuestionId;
    }

    public void setParentQuestionIdList(List<Integer> parentQuestionIdList) {
        this.parentQuestionIdList = parentQuestionIdList;
    }

    public void setParentQuestionTitleList(List<String> parentQuestionTitleList) {
        this.parentQuestionTitleList = parentQuestionTitleList;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public void setPrePopulated(boolean prePopulated) {
        this.prePopulated = prePopulated;
    }

    public void setQueType(String queType) {
        this.queType = queType;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionImage(String questionImage) {
        this.questionImage = questionImage;
    }

    public void setQuestionOrder(double questionOrder) {
        this.questionOrder = questionOrder;
    }

    /**
     * Replaces the empty-string default; passing null here means later isEmpty checks on the value
     * would throw.
     */
    public void setResponseValue(String responseValue) {
        this.responseValue = responseValue;
    }

    public void setResponses(List<Responses> responses) {
        this.responses = responses;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTextAnswerValue(String textAnswerValue) {
        this.textAnswerValue = textAnswerValue;
    }
}
