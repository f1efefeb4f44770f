/*
 * Pairs one chosen choice id with the answers to questions nested under that choice. Together with
 * FormQueResponse it forms a recursive answer tree that mirrors the Choice and Question structure.
 */
package com.app.mobichikitsa.model.formData;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FormQueChoiceDto {
    @SerializedName("choiceId")
    private int choiceId;

    /**
     * Has no initializer, so this is null when the JSON lacks the key.
     */
    @SerializedName("formQueResponseDtoList")
    private List<FormQueResponse> formQueResponseDtoList;

    public int getChoiceId() {
        return choiceId;
    }

    public List<FormQueResponse> getFormQueResponseDtoList() {
        return formQueResponseDtoList;
    }

    public void setChoiceId(int choiceId) {
        this.choiceId = choiceId;
    }

    public void setFormQueResponseDtoList(List<FormQueResponse> formQueResponseDtoList) {
        this.formQueResponseDtoList = formQueResponseDtoList;
    }
}
