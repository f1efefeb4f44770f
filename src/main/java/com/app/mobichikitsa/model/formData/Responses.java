package com.app.mobichikitsa.model.formData;

import v3.JsonName;

/**
 * One recorded choice answer.
 */
public class Responses {
    @JsonName("choiceSelectedId")
    int choiceSelectedId;
    /**
     * The key is spelled "choiceLable", and the annotation must keep that spelling to match the
     * JSON.
     */
    @JsonName("choiceLable")
    String choiceLable;
    /**
     * Boxed, so a missing parent reads as null, while a missing choiceSelectedId reads as 0.
     */
    @JsonName("parentChoiceID")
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
