package com.dorvivex.safehero.service;

import com.dorvivex.safehero.data.Message;
import com.loopj.android.http.JsonHttpResponseHandler;

public interface SecApiClient {


    /**
     *验证手机号是否已经被注册过
     * @param mobilenumber
     * @param jhrsh
     */
    public void findPhonenumberIsExist(String mobilenumber,JsonHttpResponseHandler jhrsh);

    /**
     * 向手机发送短信验证码
     * @param mobilenumber
     * @param jhrsh
     */
    public void addVCode(String mobilenumber,JsonHttpResponseHandler jhrsh);

    /**
     * 注册用户（手机号 密码 验证码）
     * @param mobilenumber
     * @param Password
     * @param vCode
     * @param jhrsh
     */
    public void addUser(String mobilenumber,String Password,String vCode,JsonHttpResponseHandler jhrsh );

    /**
     * 登陆（手机号 密码）
     * @param mobilenumber
     * @param Password
     * @param jhrsh
     */
    public void userLoginFor2(String mobilenumber,String Password,JsonHttpResponseHandler jhrsh);

    /**
     * 根据sn查找
     * @param sn
     * @param jhrsh
     */
    public void findSn(String sn,String userPhone,JsonHttpResponseHandler jhrsh);

    /**
     *  登陆后，“添加守护者”
     * @param sn
     * @param userid
     * @param watchnumber
     * @param badynick
     * @param badysex
     * @param relationship 与守护者的关系
     */
    public void addWatch(String sn,String userid ,String watchnumber,String badynick,String badysex,String relationship,JsonHttpResponseHandler jhrsh);

    /**
     * 添加联系人
     * @param watchid
     * @param phone
     * @param name
     * @param Iconpath        头像的URL地址
     * @param authority        权限
     */
    public void addMaillist(String watchid,String phone,String name,String Iconpath,String authority,String type,JsonHttpResponseHandler jhrsh);

    public void updateMaillist(String maillistid, String phone, String name, String Iconpath,JsonHttpResponseHandler jhrsh);

    public void getMaillistByWatchId(String watchid,JsonHttpResponseHandler jhrsh);

    public void delMaillist(String maillistid,JsonHttpResponseHandler jhrsh);

    public void turnToadmin(String watchid,String phoneSource,String phoneTo, JsonHttpResponseHandler jhrsh);

    /**
     * 发送音频
     * @param msg
     * @param jhrsh
     */
    public void addMessage(Message msg,JsonHttpResponseHandler jhrsh);

    public void addWritingMessage(Message msg,JsonHttpResponseHandler jhrsh);


    /**
     * @param equipmentId
     * @param handler
     */
    public void getyl(String equipmentId,JsonHttpResponseHandler handler);

    /**
     * 把相关参数保存到手表
     * @param equipmentId
     * @param settingtype
     * @param settingcontent
     * @param handler
     */
    public void savePositionAndMonitorSwitch(String equipmentId,String settingtype,
            String settingcontent,JsonHttpResponseHandler handler);

    /**
     * 获取手表功能开关状态
     * @param equipmentId
     * @param settingtype
     * @param handler
     */
    public void getPMSwitch(String equipmentId, String settingtype,JsonHttpResponseHandler handler);

    /**
     * 请求手表得到步数信息
     * @param equipmentId
     * @param handler
     */
    public void getStep(String equipmentId,JsonHttpResponseHandler handler);

    /**
     * 请求手表关机
     * @param equipmentId
     * @param handler
     */
    public void offWatch(String equipmentId,JsonHttpResponseHandler handler);

    /**
     * 请求手表寻找
     * @param equipmentId (手表设备编号)
     * @param handler
     */
    public void findWatch(String equipmentId,JsonHttpResponseHandler handler);
}
