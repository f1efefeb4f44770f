/*
 * Mutable holder for one prescription line: medicine name, day count, frequency, quantity, a
 * number, six flags for before or after breakfast, lunch and dinner, an empty-view flag and a
 * vending flag. Fields are public and are also reachable through plain getters and setters; no
 * method checks or converts any value.
 */
package com.app.mobichikitsa.model;

public class AddPrescriptionModel {
    public String medicineName;
    public String noofdays;
    /**
     * The only field with a default: after the no-arg constructor, frequency is "" while the other
     * four Strings stay null.
     */
    public String frequency = "";
    public String qty;
    public String medNo;
    public boolean isBeforeBreakfast = false;
    public boolean isAfterBreakfast = false;
    public boolean isBeforeLunch = false;
    public boolean isAfterLunch = false;
    public boolean isBeforeDinner = false;
    public boolean isAfterDinner = false;
    /**
     * The boolean fields named is... share their names with the is... getters below, which Java
     * allows because fields and methods have separate namespaces.
     */
    public boolean isEmptyView = false;
    public boolean vendingMedicine = false;

    public AddPrescriptionModel() {
    }

    /**
     * Assigns all thirteen values with no checks, so passing a null frequency here replaces the ""
     * default.
     */
    public AddPrescriptionModel(String medicineName, String noofdays, String frequency, String qty, String medNo, boolean isBeforeBreakfast, boolean isAfterBreakfast, boolean isBeforeLunch, boolean isAfterLunch, boolean isBeforeDinner, boolean isAfterDinner, boolean isEmptyView, boolean vendingMedicine) {
        this.medicineName = medicineName;
        this.noofdays = noofdays;
        this.frequency = frequency;
        this.qty = qty;
        this.medNo = medNo;
        this.isBeforeBreakfast = isBeforeBreakfast;
        this.isAfterBreakfast = isAfterBreakfast;
        this.isBeforeLunch = isBeforeLunch;
        this.isAfterLunch = isAfterLunch;
        this.isBeforeDinner = isBeforeDinner;
        this.isAfterDinner = isAfterDinner;
        this.isEmptyView = isEmptyView;
        this.vendingMedicine = vendingMedicine;
    }

    /**
     * Getters and setters read and write the same public fields, so writing a field directly and
     * calling its setter have the same effect.
     */
    public boolean isBeforeBreakfast() {
        return isBeforeBreakfast;
    }

    public void setBeforeBreakfast(boolean beforeBreakfast) {
        isBeforeBreakfast = beforeBreakfast;
    }

    public boolean isAfterBreakfast() {
        return isAfterBreakfast;
    }

    public void setAfterBreakfast(boolean afterBreakfast) {
        isAfterBreakfast = afterBreakfast;
    }

    public boolean isBeforeLunch() {
        return isBeforeLunch;
    }

    public void setBeforeLunch(boolean beforeLunch) {
        isBeforeLunch = beforeLunch;
    }

    public boolean isAfterLunch() {
        return isAfterLunch;
    }

    public void setAfterLunch(boolean afterLunch) {
        isAfterLunch = afterLunch;
    }

    public boolean isBeforeDinner() {
        return isBeforeDinner;
    }

    public void setBeforeDinner(boolean beforeDinner) {
        isBeforeDinner = beforeDinner;
    }

    public boolean isAfterDinner() {
        return isAfterDinner;
    }

    public void setAfterDinner(boolean afterDinner) {
        isAfterDinner = afterDinner;
    }

    public boolean isEmptyView() {
        return isEmptyView;
    }

    public void setEmptyView(boolean emptyView) {
        isEmptyView = emptyView;
    }

    public boolean isVendingMedicine() {
        return vendingMedicine;
    }

    public void setVendingMedicine(boolean vendingMedicine) {
        this.vendingMedicine = vendingMedicine;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    /**
     * noofdays and qty are kept as Strings; nothing here parses them as numbers.
     */
    public String getNoofdays() {
        return noofdays;
    }

    public void setNoofdays(String noofdays) {
        this.noofdays = noofdays;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getMedNo() {
        return this.medNo;
    }

    public void setMedNo(String medNo) {
        this.medNo = medNo;
    }
}
