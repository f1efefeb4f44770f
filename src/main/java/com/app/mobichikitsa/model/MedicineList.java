package com.app.mobichikitsa.model;

import java.util.ArrayList;

import v3.a_2;
import v3.c_2;

public class MedicineList {

@a_2
@c_2("status")
private String status;
/**
 * The annotation names "result", not the field name data. It starts as null, so getData can return
 * null.
 */
@a_2
@c_2("result")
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
// A null data list prints as "null"; otherwise each element prints through Data.toString.
return "MedicineList{" +
        "status='" + status + '\'' +
        ", data=" + data +
        '}';
}

public class Data {

@a_2
@c_2("id")
private Integer id;
@a_2
@c_2("med_code")
private String medCode;
@a_2
@c_2("medicine")
private String medicine;
/**
 * Primitive long, so an unset stock reads 0 and cannot be told apart from a real stock of zero; id
 * is boxed and can stay null.
 */
@a_2
@c_2("stock")
private long stock;

@a_2
@c_2("vendingMedicine")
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
