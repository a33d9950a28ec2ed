/*
 * Base record for one app, bound to JSON through Gson @SerializedName keys and to XML through an
 * XStream alias. It is Serializable, so AppInfoVO can deep-copy it. Every field, including the
 * flags, is a String, so callers compare text rather than booleans.
 */
package com.evdetra.project.engine.model;

import com.google.gson.annotations.SerializedName;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * XStream writes and reads this class under the element name application instead of its fully
 * qualified class name.
 */
@XStreamAlias("application")
public class Application implements Serializable {
    /**
     * Gson maps the JSON key app_id here; fields without an annotation use the key that the naming
     * policy makes from the field name.
     */
    @SerializedName("app_id")
    private String appId;
    private String name;
    private String appPId;
    @SerializedName("app_sort_id")
    private String sortId;
    private String version;
    @SerializedName("install_icon_url")
    private String installIcon;
    private String runModel;
    private String run;
    /**
     * params is printed by toString but is not copied by AppInfoVO.newInstance(Application).
     */
    private String params;
    private String isLocal;
    private String isVirtual;
    private String downUrl;
    private String isOnLine;
    private String id;//应用SN
    /**
     * frequencyOfUse starts as "0" and ruleCode as "", so callers, and Gson for missing keys, see
     * these values instead of null; every other field starts null.
     */
    private String frequencyOfUse = "0";//使用频度，默认为0
    private String ruleCode = "";        //规则代码，如：MB001

    /**
     * Lists every field of this class. AppInfoVO.toString appends this text after its own.
     */
    @Override
    public String toString() {
        return "Application{" +
                "id='" + id + '\'' +
                ", frequencyOfUse='" + frequencyOfUse + '\'' +
                ", appId='" + appId + '\'' +
                ", name='" + name + '\'' +
                ", appPId='" + appPId + '\'' +
                ", sortId='" + sortId + '\'' +
                ", version='" + version + '\'' +
                ", installIcon='" + installIcon + '\'' +
                ", runModel='" + runModel + '\'' +
                ", run='" + run + '\'' +
                ", params='" + params + '\'' +
                ", isLocal='" + isLocal + '\'' +
                ", isVirtual='" + isVirtual + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", ruleCode='" + ruleCode + '\'' +
                ", isOnLine='" + isOnLine + '\'' +
                '}';
    }

    /**
     * This is the value that AppInfoVO.setNewAppAttrs2App compares with String.equals, so matching
     * is exact and case-sensitive.
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppPId() {
        return appPId;
    }

    public void setAppPId(String appPId) {
        this.appPId = appPId;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInstallIcon() {
        return installIcon;
    }

    public void setInstallIcon(String installIcon) {
        this.installIcon = installIcon;
    }

    public String getRunModel() {
        return runModel;
    }

    public void setRunModel(String runModel) {
        this.runModel = runModel;
    }

    public String getRun() {
        return run;
    }

    public void setRun(String run) {
        this.run = run;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(String isLocal) {
        this.isLocal = isLocal;
    }

    public String getIsVirtual() {
        return isVirtual;
    }

    public void setIsVirtual(String isVirtual) {
        this.isVirtual = isVirtual;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getIsOnLine() {
        return isOnLine;
    }

    public void setIsOnLine(String isOnLine) {
        this.isOnLine = isOnLine;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrequencyOfUse() {
        return frequencyOfUse;
    }

    public void setFrequencyOfUse(String frequencyOfUse) {
        this.frequencyOfUse = frequencyOfUse;
    }

    public String getRuleCode() {
        return ruleCode;
    }

    public void setRuleCode(String ruleCode) {
        this.ruleCode = ruleCode;
    }
}
