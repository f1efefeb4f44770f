/*
 * Holds one selected choice as listed in Question.responses: the chosen id, its label, and a
 * parent choice id.
 */
package com.app.mobichikitsa.model.formData;

import com.google.gson.annotations.SerializedName;

public class Responses {
    @SerializedName("choiceSelectedId")
    int choiceSelectedId;
    /**
     * The JSON key is spelled choiceLable, so this mapping must keep exactly that spelling.
     */
    @SerializedName("choiceLable")
    String choiceLable;
    /**
     * Being a boxed Integer, it is null when absent, while choiceSelectedId is a primitive that
     * reads 0.
     */
    @SerializedName("parentChoiceID")
    Integer parentChoiceID;

    public String getChoiceLable() {
        return choiceLable;
    }

    public int getChoiceSelectedId() {
        return choiceSelectedId;
    }

    public Integer getParentChoiceID() {
        return parentChoiceID;
    }

    public void setChoiceLable(String choiceLable) {
        this.choiceLable = choiceLable;
    }

    public void setChoiceSelectedId(int choiceSelectedId) {
        this.choiceSelectedId = choiceSelectedId;
    }

    public void setParentChoiceID(Integer parentChoiceID) {
        this.parentChoiceID = parentChoiceID;
    }
}
