/*
 * Gathers the integer view ids the prescription entry screen looks up as Id.name, one static field
 * per view. The class is abstract and declares nothing but these fields, so it serves only as a
 * namespace and holds no state of its own.
 */
package com.app.mobichikitsa;

/**
 * View ids of the prescription entry screen. Each field is the id resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class Id {
    /**
     * Six meal slots (before and after breakfast, lunch and dinner) each get a row id and an icon
     * id, listed alphabetically rather than in meal order.
     */
    public static int afterBreakfastIcon = R.id.afterBreakfastIcon;
    public static int afterBreakfastRow = R.id.afterBreakfastRow;
    public static int afterDinnerIcon = R.id.afterDinnerIcon;
    public static int afterDinnerRow = R.id.afterDinnerRow;
    public static int afterLunchIcon = R.id.afterLunchIcon;
    public static int afterLunchRow = R.id.afterLunchRow;
    public static int backButton = R.id.backButton;
    public static int beforeBreakfastIcon = R.id.beforeBreakfastIcon;
    public static int beforeBreakfastRow = R.id.beforeBreakfastRow;
    public static int beforeDinnerIcon = R.id.beforeDinnerIcon;
    public static int beforeDinnerRow = R.id.beforeDinnerRow;
    public static int beforeLunchIcon = R.id.beforeLunchIcon;
    public static int beforeLunchRow = R.id.beforeLunchRow;
    /**
     * Header ids for the clinic and doctor details shown on the prescription.
     */
    public static int clinicAddress = R.id.clinicAddress;
    public static int clinicName = R.id.clinicName;
    public static int clinicPukId = R.id.clinicPukId;
    public static int close = R.id.close;
    public static int delete = R.id.delete;
    public static int dialogTitle = R.id.dialogTitle;
    public static int doctorMobile = R.id.doctorMobile;
    public static int doctorName = R.id.doctorName;
    public static int edit = R.id.edit;
    public static int editRow = R.id.editRow;
    public static int frequency = R.id.frequency;
    public static int instruction = R.id.instruction;
    public static int instructionInput = R.id.instructionInput;
    /**
     * Medicine picking uses a selector and a recycler, while the row-prefixed ids further down
     * name the views inside each medicine row.
     */
    public static int medicineName = R.id.medicineName;
    public static int medicineRecycler = R.id.medicineRecycler;
    public static int medicineRows = R.id.medicineRows;
    public static int medicineSelector = R.id.medicineSelector;
    public static int noOfDays = R.id.noOfDays;
    public static int notesButton = R.id.notesButton;
    public static int patientId = R.id.patientId;
    public static int patientName = R.id.patientName;
    public static int prescriptionDate = R.id.prescriptionDate;
    public static int prescriptionTime = R.id.prescriptionTime;
    public static int quantity = R.id.quantity;
    public static int reference = R.id.reference;
    public static int rowDays = R.id.rowDays;
    public static int rowMedicineName = R.id.rowMedicineName;
    public static int rowQuantity = R.id.rowQuantity;
    public static int rowTimings = R.id.rowTimings;
    /**
     * save and savePrescription are separate ids, so code must pick the one it means.
     */
    public static int save = R.id.save;
    public static int savePrescription = R.id.savePrescription;
    public static int submitButton = R.id.submitButton;
    public static int titleText = R.id.titleText;
}
