/*
 * Plain bean for a user's link to a watch: ids for the user, the watch and the link, the serial,
 * the IMSI, a state, an activation time, a nickname, an icon, a user type, a relationship and a
 * group. It has only getters and setters with no checks, so each field stays null or zero until it
 * is set.
 */
package com.easemob.chatuidemo.domain;

public class UserOfWatch {
    /**
     * activationtime and state are ints here, while Watch keeps activationdatetime and state as
     * strings, so converting between the two classes needs parsing.
     */
    private int activationtime;
    private String badyicon;
    private String badynick;
    private String groupid;
    private String imsi;
    private String relationship;
    private String sn;
    private int state;
    /**
     * These underscore names differ from Watch's userWatchId, so copying between the two classes
     * must map each field by hand.
     */
    private String user_id;
    private String user_watch_id;
    private String usertype;
    private String watchid;

    public String getWatchid() {
        return watchid;
    }

    public void setWatchid(String watchid) {
        this.watchid = watchid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getActivationtime() {
        return activationtime;
    }

    public void setActivationtime(int activationtime) {
        this.activationtime = activationtime;
    }

    public String getBadynick() {
        return badynick;
    }

    public void setBadynick(String badynick) {
        this.badynick = badynick;
    }

    public String getBadyicon() {
        return badyicon;
    }

    public void setBadyicon(String badyicon) {
        this.badyicon = badyicon;
    }

    public String getUser_watch_id() {
        return user_watch_id;
    }

    public void setUser_watch_id(String user_watch_id) {
        this.user_watch_id = user_watch_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
}
