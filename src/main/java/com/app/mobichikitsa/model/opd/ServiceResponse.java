/*
 * Holds one reply about services: a boolean status, a message and a list of PmsService records,
 * each reachable through a plain getter and setter.
 */
package com.app.mobichikitsa.model.opd;

import java.util.List;

public class ServiceResponse {

    public boolean status;

    /**
     * The list is held by reference and stays null until set, so check it before iterating.
     */
    public List<PmsService> pmsServicesList;

    public String message;

    public String getMessage() {
        return message;
    }

    public List<PmsService> getPmsServicesList() {
        return pmsServicesList;
    }

    public boolean isStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPmsServicesList(List<PmsService> pmsServicesList) {
        this.pmsServicesList = pmsServicesList;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
