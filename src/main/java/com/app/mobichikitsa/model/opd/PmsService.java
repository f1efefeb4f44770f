/*
 * Plain data holder for one service record, with every field public and a getter and setter for
 * each that only reads or writes the field, with no checks or conversions. Values whose names read
 * like yes/no settings, such as isPriority, autoFwd and isParent, are kept as strings, while ids,
 * limits, counts and ordering values are ints. toString returns only the service name, so a list
 * of these objects prints as their names.
 */
package com.app.mobichikitsa.model.opd;

public class PmsService {

    /**
     * Like every int field here, this is 0 until set, so an unset value and a real 0 look the
     * same.
     */
    public int id;

    public String serviceName;

    public String serviceCode;

    /**
     * A String here, unlike the boolean status in ServiceResponse.
     */
    public String status;

    public String servicePrefix;

    public String servicePrintName;

    public int tokenLimit;

    public String fwdTo;

    public String autoFwd;

    public int order;

    /**
     * An unset parentId reads as 0, the same as an explicit 0.
     */
    public int parentId;

    public int lft;

    public int rght;

    /**
     * Time values are kept as raw strings with no parsing or format check, so whatever text is set
     * is returned unchanged.
     */
    public String benchmarkTime;

    /**
     * Because these values are strings and not booleans, compare them with equals rather than ==.
     */
    public String isPriority;

    public int noInAGroup;

    public String startTime;

    public String endTime;

    public String externalAccess;

    public String internalService;

    public String isGroupService;

    public String printableService;

    public String isParent;


    public String getAutoFwd() {
        return autoFwd;
    }

    public String getBenchmarkTime() {
        return benchmarkTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getExternalAccess() {
        return externalAccess;
    }

    public String getFwdTo() {
        return fwdTo;
    }

    public int getId() {
        return id;
    }

    public String getInternalService() {
        return internalService;
    }

    public String getIsGroupService() {
        return isGroupService;
    }

    public String getIsParent() {
        return isParent;
    }

    public String getIsPriority() {
        return isPriority;
    }

    public int getLft() {
        return lft;
    }

    public int getNoInAGroup() {
        return noInAGroup;
    }

    public int getOrder() {
        return order;
    }

    public int getParentId() {
        return parentId;
    }

    public String getPrintableService() {
        return printableService;
    }

    public int getRght() {
        return rght;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServicePrefix() {
        return servicePrefix;
    }

    public String getServicePrintName() {
        return servicePrintName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public int getTokenLimit() {
        return tokenLimit;
    }

    /**
     * Each setter stores its argument as given, and a String setter accepts null.
     */
    public void setAutoFwd(String autoFwd) {
        this.autoFwd = autoFwd;
    }

    public void setBenchmarkTime(String benchmarkTime) {
        this.benchmarkTime = benchmarkTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setExternalAccess(String externalAccess) {
        this.externalAccess = externalAccess;
    }

    public void setFwdTo(String fwdTo) {
        this.fwdTo = fwdTo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInternalService(String internalService) {
        this.internalService = internalService;
    }

    public void setIsGroupService(String isGroupService) {
        this.isGroupService = isGroupService;
    }

    public void setIsParent(String isParent) {
        this.isParent = isParent;
    }

    public void setIsPriority(String isPriority) {
        this.isPriority = isPriority;
    }

    public void setLft(int lft) {
        this.lft = lft;
    }

    public void setNoInAGroup(int noInAGroup) {
        this.noInAGroup = noInAGroup;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPrintableService(String printableService) {
        this.printableService = printableService;
    }

    public void setRght(int rght) {
        this.rght = rght;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServicePrefix(String servicePrefix) {
        this.servicePrefix = servicePrefix;
    }

    public void setServicePrintName(String servicePrintName) {
        this.servicePrintName = servicePrintName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTokenLimit(int tokenLimit) {
        this.tokenLimit = tokenLimit;
    }

    /**
     * The name is returned directly, so this yields null when serviceName was never set.
     */
    @Override
    public String toString() {
        return this.serviceName;
    }
}
