/*
 * Sits at the top of a form definition tree: a form holds FormSections, each section holds
 * Questions, and each Question holds Choices that may nest further Questions.
 */
package com.app.mobichikitsa.model.formData;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FormData {
    @SerializedName("formId")
    private int formId;

    @SerializedName("formTitle")
    private String formTitle;


    @SerializedName("formSections")
    private List<FormSection> formSections;

    /**
     * Not annotated and false by default, so it stays false unless the JSON carries an isFormMCQ
     * key or a caller sets it.
     */
    private boolean isFormMCQ=false;


    public int getFormId() {
        return formId;
    }

    public List<FormSection> getFormSections() {
        return formSections;
    }

    public String getFormTitle() {
        return formTitle;
    }


    public boolean isFormMCQ() {
        return isFormMCQ;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }


    public void setFormMCQ(boolean formMCQ) {
        isFormMCQ = formMCQ;
    }

    public void setFormSections(List<FormSection> formSections) {
        this.formSections = formSections;
    }

    public void setFormTitle(String formTitle) {
        this.formTitle = formTitle;
    }
}
