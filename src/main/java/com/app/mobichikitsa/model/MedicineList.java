/*
 * Gson binding for a medicine-catalogue reply: a status string plus the array under the key
 * "result", where each element becomes a Data entry with id, code, name, stock count and vending
 * flag.
 */
package com.app.mobichikitsa.model;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MedicineList {

@Expose
@SerializedName("status")
private String status;
/**
 * The JSON key is "result" even though the field and accessors say data; only the annotation
 * string decides binding.
 */
@Expose
@SerializedName("result")
private ArrayList<Data> data = null;

public ArrayList<Data> getData() {
return data;
}

public String getStatus() {
return status;
}

public void setData(ArrayList<Data> data) {
this.data = data;
}

public void setStatus(String status) {
this.status = status;
}

@Override
public String toString() {
// The list part comes from ArrayList.toString, which calls Data.toString on each element, or
// prints "null" when no list was received.
return "MedicineList{" +
        "status='" + status + '\'' +
        ", data=" + data +
        '}';
}

public class Data {

@Expose
@SerializedName("id")
private Integer id;
@Expose
@SerializedName("med_code")
private String medCode;
@Expose
@SerializedName("medicine")
private String medicine;
/**
 * Primitive long, so a missing key reads as 0 and cannot be told apart from zero stock, while the
 * Integer id stays null when missing.
 */
@Expose
@SerializedName("stock")
private long stock;

@Expose
@SerializedName("vendingMedicine")
private boolean vendingMedicine;

public Integer getId() {
    return id;
}

public String getMedCode() {
    return medCode;
}

public String getMedicine() {
    return medicine;
}

public long getStock() {
    return stock;
}

public boolean isVendingMedicine() {
    return vendingMedicine;
}

public void setId(Integer id) {
    this.id = id;
}

public void setMedCode(String medCode) {
    this.medCode = medCode;
}

public void setMedicine(String medicine) {
    this.medicine = medicine;
}

public void setStock(long stock) {
    this.stock = stock;
}

public void setVendingMedicine(boolean vendingMedicine) {
this.vendingMedicine = vendingMedicine;
}

/**
 * Prints id, code, name and stock but leaves out vendingMedicine.
 */
@Override
public String toString() {
return "Data{" +
        "id=" + id +
        ", medCode='" + medCode + '\'' +
        ", medicine='" + medicine + '\'' +
        ", stock=" + stock +
        '}';
}
}

}
