/*
 * Represents one entry of a master list, as held in Question.masterDataList. It carries an id, a
 * name, and a selection flag that has no JSON annotation.
 */
package com.app.mobichikitsa.model.formData;

import com.google.gson.annotations.SerializedName;

public class MasterData {

    public MasterData(int selectedMasterId, String selectedMasterName, boolean isSelected) {
        this.selectedMasterId = selectedMasterId;
        this.selectedMasterName = selectedMasterName;
        this.isSelected = isSelected;
    }

    /**
     * Needed because declaring the three-argument constructor removes Java's implicit no-argument
     * one, which Gson and other reflective callers rely on.
     */
    public MasterData() {

    }

    @SerializedName("selectedMasterId")
    private int selectedMasterId;

    @SerializedName("selectedMasterName")
    private String selectedMasterName;

    private boolean isSelected;

    public int getSelectedMasterId() {
        return selectedMasterId;
    }

    public String getSelectedMasterName() {
        return selectedMasterName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSelectedMasterId(int selectedMasterId) {
        this.selectedMasterId = selectedMasterId;
    }

    public void setSelectedMasterName(String selectedMasterName) {
        this.selectedMasterName = selectedMasterName;
    }

    /**
     * Returns only the name, so string conversion shows the bare label; the result is null when no
     * name was ever set.
     */
    @Override
    public String toString() {
        return selectedMasterName;
    }
}
