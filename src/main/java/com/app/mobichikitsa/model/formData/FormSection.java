/*
 * Groups a run of Questions under a titled section inside FormData; each question may branch
 * further through its Choices.
 */
package com.app.mobichikitsa.model.formData;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FormSection {

    @SerializedName("formSectionId")
    private int formSectionId;
    @SerializedName("sectionTitle")
    private String sectionTitle;

    /**
     * The order is held as its own number, separate from the section's position in FormData's
     * list. Nothing here sorts by it, so callers that want display order must read it themselves.
     */
    @SerializedName("formSectionOrder")
    private int formSectionOrder;

    @SerializedName("questions")
    private List<Question> questions;

    public int getFormSectionId() {
        return formSectionId;
    }

    public int getFormSectionOrder() {
        return formSectionOrder;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setFormSectionId(int formSectionId) {
        this.formSectionId = formSectionId;
    }

    public void setFormSectionOrder(int formSectionOrder) {
        this.formSectionOrder = formSectionOrder;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }
}
