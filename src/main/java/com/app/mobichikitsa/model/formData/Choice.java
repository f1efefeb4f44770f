/*
 * Describes one selectable option of a Question and, through its questions list, forms a tree: a
 * choice can hold further questions, each with its own choices. Gson fills the annotated fields
 * from JSON. The unannotated isSelected, subQuestionsStartIndex and subQuestionsCount start with
 * the defaults set here and change through setters.
 */
package com.app.mobichikitsa.model.formData;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Choice {
    @SerializedName("choiceId")
    private int choiceId;
    @SerializedName("choiceLabel")
    private String choiceLabel;
    private boolean isSelected;
    @SerializedName("optionImage")
    private String optionImage;
    @SerializedName("questions")
    private List<Question> questions;
    /**
     * Pairs with subQuestionsCount to describe a span of positions. The defaults of -1 and 0 give
     * an empty span, while a start of 4 with a count of 3 would cover positions 4, 5 and 6.
     */
    private int subQuestionsStartIndex = -1; // Default to -1 (no sub-questions)
    private int subQuestionsCount = 0; // Default to 0 (no sub-questions)

    public int getChoiceId() {
        return choiceId;
    }

    public String getChoiceLabel() {
        return choiceLabel;
    }

    public String getOptionImage() {
        return optionImage;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public int getSubQuestionsCount() {
        return subQuestionsCount;
    }

    public int getSubQuestionsStartIndex() {
        return subQuestionsStartIndex;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setChoiceId(int choiceId) {
        this.choiceId = choiceId;
    }

    public void setChoiceLabel(String choiceLabel) {
        this.choiceLabel = choiceLabel;
    }

    public void setOptionImage(String optionImage) {
        this.optionImage = optionImage;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSubQuestionsCount(int subQuestionsCount) {
        this.subQuestionsCount = subQuestionsCount;
    }

    public void setSubQuestionsStartIndex(int subQuestionsStartIndex) {
        this.subQuestionsStartIndex = subQuestionsStartIndex;
    }
}
