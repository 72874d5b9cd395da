/*
 * Implements the server API as asynchronous HTTP calls. Each method packs its arguments into
 * RequestParams under the server's field names and builds the URL by appending an action name to
 * the base service URL. It then hands the caller's JsonHttpResponseHandler to one shared
 * AsyncHttpClient. Methods return right away, and results arrive only through the handler.
 * Lookups, verification codes, watch binding, contact-list changes and admin transfer use GET;
 * registration, login, messages, and the setting and order actions use POST.
 */
package com.dorvivex.safehero.service;

import com.dorvivex.safehero.Constants;
import com.dorvivex.safehero.data.Message;
import com.dorvivex.safehero.utils.Base64Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SecApiClientImp implements SecApiClient {

    /**
     * Copied from Constants once, when the class loads.
     */
    private static final String BASE_SERVICE_URL = Constants.BASE_SERVICE_URL;

    /**
     * Plain concatenation with no separator added, e.g. "UserAction_addVCode.action" is appended
     * directly after BASE_SERVICE_URL, so any path separator has to be part of the base.
     */
    public String getRequestUrl(String action) {
        return BASE_SERVICE_URL + action;
    }
    /**
     * One client per instance, shared by every call; timeouts set on it by the message methods
     * stay in effect for later calls made through the same instance.
     */
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    @Override
    public void findPhonenumberIsExist(String mobilenumber,
            JsonHttpResponseHandler jhrsh) {
        RequestParams params = new RequestParams();
        params.put("mobilenumber", mobilenumber);
        asyncHttpClient.get(getRequestUrl("UserAction_findPhonenumberIsExist.action"), params, jhrsh);
    }

    @Override
    public void addVCode(String mobilenumber, JsonHttpResponseHandler jhrsh) {
        RequestParams params = new RequestParams();
        params.put("mobilenumber", mobilenumber);
        asyncHttpClient.get(getRequestUrl("UserAction_addVCode.action"), params, jhrsh);
    }

    @Override
    public void addUser(String mobilenumber, String Password, String vCode,
            JsonHttpResponseHandler jhrsh) {
        RequestParams params = new RequestParams();
        params.put("mobilenumber", mobilenumber);
        params.put("Password", Password);
        params.put("vCode", vCode);
        // ossource is sent as the fixed value 1 along with the user's fields, which are passed
        // exactly as given.
        params.put("ossource", 1);
        asyncHttpClient.post(getRequestUrl("UserAction_addUser.action"), params, jhrsh);
    }

    @Override
    public void userLoginFor2(String mobilenumber, String Password,
            JsonHttpResponseHandler jhrsh) {
        RequestParams params = new RequestParams();
        params.put("mobilenumber", mobilenumber);
        params.put("Password", Password);
        asyncHttpClient.post(getRequestUrl("UserAction_userLoginFor2.action"), params, jhrsh);
    }

    @Override
    public void findSn(String sn, String userPhone,
            JsonHttpResponseHandler jhrsh) {
        RequestParams params = new RequestParams();
        params.put("sn", sn);
        params.put("userPhone", userPhone);
        asyncHttpClient.get(getRequestUrl("UserAction_findSn.action"), params, jhrsh);
    }

    @Override
    public void addWatch(String sn, String userid, String watchnumber,
            String badynick, String badysex, String relationship,
            JsonHttpResponseHandler jhrsh) {
        RequestParams params = new RequestParams();
        params.put("sn", sn);
        params.put("userid", userid);
        params.put("watchnumber", watchnumber);
        params.put("badynick", badynick);
        params.put("badysex", badysex);
        params.put("relationship", relationship);
        asyncHttpClient.get(getRequestUrl("UserAction_addWatch.action"), params, jhrsh);
    }

    @Override
    public void addMaillist(String watchid, String phone, String name,
            String Iconpath, String authority,String type,
            JsonHttpResponseHandler jhrsh) {
        RequestParams params = new RequestParams();
        params.put("watchid", watchid);
        params.put("phone", phone);
        params.put("name", name);
        params.put("Iconpath", Iconpath);
        params.put("authority", authority);
        params.put("type", type);
        asyncHttpClient.get(getRequestUrl("MaillistAction_addMaillist.action"), params, jhrsh);
    }

    @Override
    public void updateMaillist(String maillistid, String phone, String name,
            String Iconpath, JsonHttpResponseHandler jhrsh) {
        RequestParams params = new RequestParams();
        params.put("maillistid", maillistid);
        params.put("phone", phone);
        params.put("name", name);
        params.put("Iconpath", Iconpath);
        asyncHttpClient.get(getRequestUrl("MaillistAction_updateMaillist.action"), params, jhrsh);
    }

    @Override
    public void getMaillistByWatchId(String watchid,
            JsonHttpResponseHandler jhrsh) {
        RequestParams params = new RequestParams();
        params.put("watchid", watchid);
        asyncHttpClient.get(getRequestUrl("MaillistAction_getMaillistByWatchId.action"), params, jhrsh);
    }

    @Override
    public void delMaillist(String maillistid, JsonHttpResponseHandler jhrsh) {
        RequestParams params = new RequestParams();
        params.put("maillistid", maillistid);
        asyncHttpClient.get(getRequestUrl("MaillistAction_delMaillist.action"), params, jhrsh);
    }

    @Override
    public void turnToadmin(String watchid, String phoneSource, String phoneTo,
            JsonHttpResponseHandler jhrsh) {
        RequestParams params = new RequestParams();
        params.put("watchid", watchid);
        params.put("phoneSource", phoneSource);
        params.put("phoneTo", phoneTo);
        asyncHttpClient.get(getRequestUrl("UserAction_turnToadmin.action"), params, jhrsh);
    }

    @Override
    public void addMessage(Message msg, JsonHttpResponseHandler jhrsh) {
        RequestParams params = new RequestParams();
        params.put("equipmentId", msg.getEquipmentId());
        params.put("sendid", msg.getUserid());
        try {
            // Reads the recorded file at the message's local path and sends its whole content
            // inline as base64 text in the voicepath field of the form body.
            String base64 = Base64Utils.encodeBase64File(msg.getLocalUrl());
            params.put("voicepath", base64);
        } catch (Exception e) {
            e.printStackTrace();
            // If the file cannot be read or encoded, the handler's onFailure is called directly
            // with status 0, no headers and no JSON, and no request is sent; this happens on the
            // calling thread before addMessage returns.
            jhrsh.onFailure(0, null, e, (JSONObject) null);
            return;
        }
        params.put("timelength", msg.getLength());
        params.put("message", msg.getMsg());
        // The 20-second connect and response timeouts allow for the larger body; because they are
        // set on the shared client, they persist after this call.
        asyncHttpClient.setConnectTimeout(20000);
        asyncHttpClient.setTimeout(20000);
        asyncHttpClient.post(getRequestUrl("MessagesAction_addMessage.action"), params, jhrsh);
    }


    @Override
    public void addWritingMessage(Message msg, JsonHttpResponseHandler jhrsh) {
        RequestParams params = new RequestParams();
        params.put("equipmentId", msg.getEquipmentId());
        params.put("sendid", msg.getUserid());
        params.put("message", msg.getMsg());
        // Same timeouts as addMessage, though only text fields are sent here.
        asyncHttpClient.setConnectTimeout(20000);
        asyncHttpClient.setTimeout(20000);
        asyncHttpClient.post(getRequestUrl("MessagesAction_addWritingMessage.action"), params, jhrsh);
    }

    @Override
    public void getyl(String equipmentId, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("equipmentId", equipmentId);
        asyncHttpClient.post(getRequestUrl("SettingAction_getYl.action"), params, handler);
    }

    @Override
    public void savePositionAndMonitorSwitch(String equipmentId,
            String settingtype, String settingcontent, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("equipmentId", equipmentId);
        params.put("settingtype", settingtype);
        params.put("settingcontent", settingcontent);
        // settingtype and settingcontent go to the server unchanged; getPMSwitch reads the state
        // back by the same settingtype.
        asyncHttpClient.post(getRequestUrl("SettingAction_savePositionAndMonitorSwitch.action"), params, handler);
    }

    @Override
    public void getPMSwitch(String equipmentId, String settingtype,
            JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("equipmentId", equipmentId);
        params.put("settingtype", settingtype);
        asyncHttpClient.post(getRequestUrl("SettingAction_getPMSwitch.action"), params, handler);
    }

    @Override
    public void getStep(String equipmentId, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("equipmentId", equipmentId);
        // This and the next two order calls each send only equipmentId and differ only in the
        // action name.
        asyncHttpClient.post(getRequestUrl("OrderAction_getStep.action"), params, handler);
    }

    @Override
    public void offWatch(String equipmentId, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("equipmentId", equipmentId);
        asyncHttpClient.post(getRequestUrl("OrderAction_offWatch.action"), params, handler);
    }

    @Override
    public void findWatch(String equipmentId,
            JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("equipmentId", equipmentId);
        asyncHttpClient.post(getRequestUrl("OrderAction_findWatch.action"), params, handler);
    }
}
