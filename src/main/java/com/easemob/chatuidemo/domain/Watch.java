/*
 * Serializable bean for a watch bound to a user. It holds the watch's ids (watchid, sn, imsi,
 * phone number), the child's nickname, icon and birthday, the user's relationship, type and icon,
 * a group, a version, a state and timestamps, all as strings. ExceptionSender reads getSn() from
 * the logged-in user's watch to tag crash reports. The accessors only read and write fields;
 * networkFlag is the one field that starts with a value other than null.
 */
package com.easemob.chatuidemo.domain;

import java.io.Serializable;

public class Watch implements Serializable {
    /**
     * With the UID kept at 1, serialized copies still load after compatible field changes;
     * changing it makes older copies fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String activationdatetime;
    private String badybirthday;
    private String badyicon;
    private String badynick;
    /**
     * creatdatetime and createdatetime are separate fields with their own accessors, so setting
     * one leaves the other unchanged.
     */
    private String creatdatetime;
    private String createdatetime;
    private String groupid;
    private String imsi;
    private String numbersource;
    private String relationship;
    private String sn;
    private String state;
    private String userWatchId;
    private String usericon;
    private String usertype;
    private String watchVersion;
    private String watchid;
    private String watchphonenumber;
    /**
     * The "1" default is set only when a constructor runs; Java deserialization does not run this
     * initialiser, so a stream without networkFlag leaves it null.
     */
    private String networkFlag = "1";

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getWatchVersion() {
        return watchVersion;
    }

    public void setWatchVersion(String watchVersion) {
        this.watchVersion = watchVersion;
    }

    public String getNumbersource() {
        return numbersource;
    }

    public void setNumbersource(String numbersource) {
        this.numbersource = numbersource;
    }

    public String getBadybirthday() {
        return badybirthday;
    }

    public void setBadybirthday(String badybirthday) {
        this.badybirthday = badybirthday;
    }

    public String getWatchphonenumber() {
        return watchphonenumber;
    }

    public void setWatchphonenumber(String watchphonenumber) {
        this.watchphonenumber = watchphonenumber;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getCreatedatetime() {
        return createdatetime;
    }

    public void setCreatedatetime(String createdatetime) {
        this.createdatetime = createdatetime;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getWatchid() {
        return watchid;
    }

    public void setWatchid(String watchid) {
        this.watchid = watchid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getActivationdatetime() {
        return activationdatetime;
    }

    public void setActivationdatetime(String activationdatetime) {
        this.activationdatetime = activationdatetime;
    }

    public String getBadynick() {
        return badynick;
    }

    public void setBadynick(String badynick) {
        this.badynick = badynick;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getCreatdatetime() {
        return creatdatetime;
    }

    public void setCreatdatetime(String creatdatetime) {
        this.creatdatetime = creatdatetime;
    }

    public String getBadyicon() {
        return badyicon;
    }

    public void setBadyicon(String badyicon) {
        this.badyicon = badyicon;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getUserWatchId() {
        return userWatchId;
    }

    public void setUserWatchId(String userWatchId) {
        this.userWatchId = userWatchId;
    }

    public String getNetworkFlag() {
        return networkFlag;
    }

    public void setNetworkFlag(String networkFlag) {
        this.networkFlag = networkFlag;
    }
}
