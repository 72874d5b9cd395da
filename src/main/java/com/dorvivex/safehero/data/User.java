package com.dorvivex.safehero.data;

/**
 * Fields are private and have no accessors. personalSetting holds the per-user settings.
 */
public class User {
    private String account;
    private int id;
    private String nickname;
    private String phone;
    private String telphone;
    private String headURL;
    private PersonalSetting personalSetting;
}
