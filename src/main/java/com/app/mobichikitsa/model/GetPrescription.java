/*
 * Gson binding for a prescription-list reply: a top-level status string and an array under the key
 * "prescription", where each element becomes a Prescription holding a nested Patient and a list of
 * MedicineArr entries. Each field is filled from the JSON key named in its @SerializedName, so
 * renaming a Java field leaves binding intact but editing the annotation string breaks it.
 * Accessors only read or replace fields; nothing is validated or derived.
 */
package com.app.mobichikitsa.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The top-level reply object. The list starts as null, so a reply without "prescription" leaves it
 * null rather than empty, and callers must check before iterating.
 */
public class GetPrescription {

@Expose
@SerializedName("status")
private String status;
@Expose
@SerializedName("prescription")
private ArrayList<Prescription> prescription = null;

public ArrayList<Prescription> getPrescription() {
return prescription;
}

public String getStatus() {
return status;
}

public void setPrescription(ArrayList<Prescription> prescription) {
this.prescription = prescription;
}

public void setStatus(String status) {
this.status = status;
}

/**
 * One prescription record. Identifiers arrive as strings, the patient as a nested object, and
 * medicines arrive both as a single string and as a structured list.
 */
public class Prescription implements Serializable {

@Expose
@SerializedName("patient")
private Patient patient;
@Expose
@SerializedName("id")
private String id;
@Expose
@SerializedName("booking_id")
private String bookingId;
@Expose
@SerializedName("patient_id")
private String patientId;
@Expose
@SerializedName("doctor_name")
private String doctorName;
@Expose
@SerializedName("doctor_id")
private String doctorId;
@Expose
@SerializedName("attachment")
private String attachment;
@Expose
@SerializedName("medicine")
private String medicine;
@Expose
@SerializedName("medicine_arr")
private ArrayList<MedicineArr> medicineArr = null;
/**
 * Boxed Long, so it stays null when the key is absent; unboxing it to long without a check throws
 * NullPointerException.
 */
@Expose
@SerializedName("created")
private Long created;

int position = 0;

public String getAttachment() {
return attachment;
}

public String getBookingId() {
return bookingId;
}

public Long getCreated() {
return created;
}

public String getDoctorId() {
return doctorId;
}

public String getDoctorName() {
return doctorName;
}

public String getId() {
return id;
}

public String getMedicine() {
return medicine;
}

public ArrayList<MedicineArr> getMedicineArr() {
return medicineArr;
}

public Patient getPatient() {
return patient;
}

public String getPatientId() {
return patientId;
}

public void setAttachment(String attachment) {
this.attachment = attachment;
}

public void setBookingId(String bookingId) {
this.bookingId = bookingId;
}

public void setCreated(Long created) {
this.created = created;
}

public void setDoctorId(String doctorId) {
this.doctorId = doctorId;
}

public void setDoctorName(String doctorName) {
this.doctorName = doctorName;
}

public void setId(String id) {
this.id = id;
}

public void setMedicine(String medicine) {
this.medicine = medicine;
}

public void setMedicineArr(ArrayList<MedicineArr> medicineArr) {
this.medicineArr = medicineArr;
}

public void setPatient(Patient patient) {
this.patient = patient;
}

public void setPatientId(String patientId) {
this.patientId = patientId;
}

public int getPosition() { return position; }

public void setPosition(int position) {
this.position = position;
}
}

/**
 * Static nested, so Gson can build it without an enclosing instance. Quantity, frequency, timing
 * and day counts are kept as strings, so any arithmetic needs parsing by the caller.
 */
public static class MedicineArr implements Serializable {

/**
 * Primitive boolean, so a missing key reads as false, the same as an explicit false.
 */
@Expose
@SerializedName("vendingMedicine")
private boolean vendingMedicine;

@Expose
@SerializedName("quantity")
private String quantity;

@Expose
@SerializedName("frequency")
private String frequency;

@Expose
@SerializedName("drug_no")
private String drugNo;

/**
 * The field and its accessors keep the key's underscore spelling, whereas drug_no is renamed to
 * drugNo through its annotation.
 */
@Expose
@SerializedName("med_no")
private String med_no;

@Expose
@SerializedName("timing")
private String timing;
@Expose
@SerializedName("no_of_days")
private String noOfDays;

public String getDrugNo() {
return drugNo;
}

public String getFrequency() {
return frequency;
}

public String getMed_no() {
return med_no;
}


public String getNoOfDays() {
return noOfDays;
}

public String getQuantity() {
return quantity;
}

public String getTiming() {
return timing;
}

public boolean isVendingMedicine() {
return vendingMedicine;
}

public void setDrugNo(String drugNo) {
this.drugNo = drugNo;
}

public void setFrequency(String frequency) {
this.frequency = frequency;
}

public void setMed_no(String med_no) {
this.med_no = med_no;
}

public void setNoOfDays(String noOfDays) {
this.noOfDays = noOfDays;
}

public void setQuantity(String quantity) {
this.quantity = quantity;
}

public void setTiming(String timing) {
this.timing = timing;
}
public void setVendingMedicine(boolean vendingMedicine) {
this.vendingMedicine = vendingMedicine;
}
}

/**
 * Patient summary nested in a prescription. Id, name and email are strings that stay null when
 * absent.
 */
public class Patient implements Serializable{

@Expose
@SerializedName("id")
private String id;

@Expose
@SerializedName("name")
private String name;

@Expose
@SerializedName("email")
private String email;

/**
 * Typed Object, so Gson stores whatever JSON type arrives: a String for text, a Double for
 * numbers, a map for objects, and null when null or absent. Callers must check the type before
 * casting.
 */
@Expose
@SerializedName("gender")
private Object gender;

@Expose
@SerializedName("birthday")
private Object birthday;

public Object getBirthday() {
return birthday;
}

public String getEmail() {
return email;
}

public Object getGender() {
return gender;
}

public String getId() {
return id;
}

public String getName() {
return name;
}

public void setBirthday(Object birthday) {
this.birthday = birthday;
}

public void setEmail(String email) {
this.email = email;
}

public void setGender(Object gender) {
this.gender = gender;
}

public void setId(String id) {
this.id = id;
}

public void setName(String name) {
this.name = name;
}

}

}
