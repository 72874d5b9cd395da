/*
 * Wraps the app's calls to its backend. Each request method copies its arguments into a
 * RequestParams form under fixed keys and sends a GET or POST to BASE_SERVICE_URL plus an action
 * name, passing the caller's handler to the HTTP library. Apart from getRequestUrl, no method
 * returns anything, so results reach the caller only through the handler's callbacks. Each
 * instance holds two clients: the asynchronous one serves every request method except
 * uploadMobileErrorLog, which uses the synchronous one and does not return until its handler has
 * run. Beyond these two clients the class keeps no state between calls.
 */
package com.dorvivex.safehero.service;

import com.dorvivex.safehero.Constants;
import com.dorvivex.safehero.data.Message;
import com.dorvivex.safehero.utils.Base64Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ApiClient {

	/**
	 * Shared by all asynchronous methods; its get and post calls return at once, and the handler
	 * is invoked later when the response or error arrives.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();// 声明并创建异步访问对象
	/**
	 * Only uploadMobileErrorLog uses this client; the request and its handler callbacks run on the
	 * calling thread, so the call blocks, and on Android it must not be made from the main thread.
	 */
	private SyncHttpClient syncHttpClient = new SyncHttpClient();

	/**
	 * Every request URL is this prefix with an action name appended; ping is the only method that
	 * requests the prefix on its own.
	 */
	private static final String BASE_SERVICE_URL = Constants.BASE_SERVICE_URL;// 声明基础路径的常量

	/**
	 * The credentials go as POST form fields, so they travel in the request body instead of the
	 * query string.
	 */
	public void login(String mobilenumber, String password, JsonHttpResponseHandler jhrsh) {

		RequestParams params = new RequestParams();
		params.put("mobilenumber", mobilenumber);
		params.put("password", password);

		asyncHttpClient.post(getRequestUrl("UserAction_userLogin.action"), params, jhrsh);
	}

	/**
	 * Plain concatenation with no separator added: with a prefix ending in "/",
	 * "UserAction_userLogin.action" becomes a path segment under it, but without the trailing "/"
	 * the action name would run into the prefix's last segment.
	 */
	public String getRequestUrl(String action) {
		return BASE_SERVICE_URL + action;
	}

	/**
	 * 获取手机验证码
	 * @param mobilenumber
	 * @param sn
	 * @param jhrsh
	 */
	public void getMobiVerifyCode(String mobilenumber, String sn, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("mobilenumber", mobilenumber);
		params.put("sn", sn);
		// As a GET request, mobilenumber and sn are URL-encoded into the query string.
		asyncHttpClient.get(getRequestUrl("UserAction_addVCode.action"), params, jhrsh);
	}

	/**
	 * 注册常用用户
	 * @param mobilenumber
	 * @param iCode
	 * @param jhrsh
	 */
	public void visit(String mobilenumber, String iCode, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("mobilenumber", mobilenumber);
		params.put("iCode", iCode);
		// ossource is always the constant 1 here; the caller cannot choose it, and adminRegister
		// and visitRegMember send the same value.
		params.put("ossource", 1);
		asyncHttpClient.get(getRequestUrl("UserAction_commUserRegister"), params, jhrsh);
	}

	/**
	 * 注册管理员
	 * @param mobilenumber
	 * @param password
	 * @param sn
	 * @param vCode
	 * @param jhrsh
	 */
	public void adminRegister(String mobilenumber, String password, String sn, String vCode,
			JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("mobilenumber", mobilenumber);
		params.put("password", password);
		params.put("sn", sn);
		params.put("vCode", vCode);
		params.put("ossource", 1);
		asyncHttpClient.post(getRequestUrl("UserAction_userRegister.action"), params, jhrsh);
	}

	/**
	 * 获取动态详情
	 * @param interactionid
	 * @param jhrsh
	 */
	public void getInteraction(String interactionid, JsonHttpResponseHandler jhrsh) throws Exception {
		RequestParams params = new RequestParams();
		params.put("interactionid", interactionid);
		// interactionid is forwarded unchanged; the parsed JSON reply is delivered only to jhrsh.
		asyncHttpClient.get(getRequestUrl("CommentAction_getInteractonDetail.action"), params, jhrsh);
	}

	/**
	 * 获取用户动态
	 * @param userid
	 * @param page
	 * @param rows
	 * @param jhrsh
	 */
	public void findInteractions(String userid, int page, int rows, JsonHttpResponseHandler jhrsh) throws Exception {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		// page and rows go as the text of their int values; nothing here checks their range, so
		// zero or negative values reach the server unchanged.
		params.put("page", page);
		params.put("rows", rows);
		asyncHttpClient.get(getRequestUrl("InteractionAction_findInteractions.action"), params, jhrsh);
	}

	/**
	 * 发表动态
	 * 
	 * @param shangchuanlist
	 * @param mUserid
	 * @param content
	 * @throws Exception 
	 */
	public void interactionAdd(List<File> shangchuanlist, String mUserid, String content, JsonHttpResponseHandler jhrsh)
			throws Exception {
		RequestParams params = new RequestParams();
		params.put("userid", mUserid);
		params.put("content", content);
		// Files are keyed image1, image2 and so on in list order, so a list of three files yields
		// image1, image2 and image3. An empty list sends only userid and content, and a null list
		// throws NullPointerException before any request is made.
		if (shangchuanlist.size() > 0) {
			for (int i = 0; i < shangchuanlist.size(); i++) {
				params.put("image" + (i + 1), shangchuanlist.get(i));
			}
		}
		// Because File values are among the params, the library sends this POST as multipart form
		// data instead of URL-encoded fields.
		asyncHttpClient.post(getRequestUrl("interactionAdd.action"), params, jhrsh);
	}

	/**
	 * 评论动态
	 * @param content
	 * @param userid
	 * @param interactionid
	 * @param jhrsh
	 */
	public void addCommentAtInteraction(String content, String userid, String interactionid,
			JsonHttpResponseHandler jhrsh) throws Exception {
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("userid", userid);
		params.put("interactionid", interactionid);
		asyncHttpClient.post(getRequestUrl("CommentAction_saveComment.action"), params, jhrsh);
	}

	/**
	 * Replies to a comment, not to an interaction: it carries commentid and posts to the dialog
	 * action, while addCommentAtInteraction carries interactionid.
	 */
	public void addCommentAtComment(String content, String userid, String commentid, JsonHttpResponseHandler jhrsh)
			throws Exception {
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("userid", userid);
		params.put("commentid", commentid);
		asyncHttpClient.post(getRequestUrl("DialogAction_save.action"), params, jhrsh);
	}

	/**
	 * 照片墙：上传图片
	 * @param shangchuanlist
	 * @param mUserid
	 * @param photosdesc
	 * @param jsonHttpResponseHandler
	 * @throws Exception
	 */
	public void uploadPhotos(List<File> shangchuanlist, String mUserid, String photosdesc,
			JsonHttpResponseHandler jsonHttpResponseHandler) throws Exception {
		RequestParams params = new RequestParams();
		params.put("userid", mUserid);
		params.put("photosdesc", photosdesc);
		// Uses the same image1 to imageN numbering as interactionAdd, with photosdesc taking the
		// place of content.
		if (shangchuanlist.size() > 0) {
			for (int i = 0; i < shangchuanlist.size(); i++) {
				params.put("image" + (i + 1), shangchuanlist.get(i));
			}
		}
		asyncHttpClient.post(getRequestUrl("uploadPhotos.action"), params, jsonHttpResponseHandler);
	}

	/**
	 * 照片墙：获取照片
	 * @param mUserid
	 * @param jsonHttpResponseHandler
	 * @throws Exception
	 */
	public void getPhotosByUserid(String mUserid, JsonHttpResponseHandler jsonHttpResponseHandler) throws Exception {
		RequestParams params = new RequestParams();
		params.put("userid", mUserid);
		asyncHttpClient.get(getRequestUrl("PhotosAction_getPhotosByUserid.action"), params, jsonHttpResponseHandler);
	}

	/**
	 * 家庭成员
	 * @param watchid
	 * @param jsonHttpResponseHandler
	 * @throws Exception
	 */
	public void getFamilyMembers(String watchid, JsonHttpResponseHandler jsonHttpResponseHandler) throws Exception {
		RequestParams params = new RequestParams();
		params.put("watchid", watchid);
		asyncHttpClient.get(getRequestUrl("UserAction_getFamilyMembers.action"), params, jsonHttpResponseHandler);
	}

	/**
	 * 将指定 人 设置为管理员
	 * @param adminUserid
	 * @param userid
	 * @param watchid
	 * @param jsonHttpResponseHandler
	 * @throws Exception
	 */
	public void TurnToAdmin(String adminUserid, String userid, String watchid,
			JsonHttpResponseHandler jsonHttpResponseHandler) throws Exception {
		RequestParams params = new RequestParams();
		// Sends the acting admin's id and the target user's id as separate keys, together with
		// watchid.
		params.put("adminUserid", adminUserid);
		params.put("userid", userid);
		params.put("watchid", watchid);
		asyncHttpClient.get(getRequestUrl("UserAction_appointAdmin.action"), params, jsonHttpResponseHandler);
	}

	/**
	 * 
	 * @param userid
	 * @param watchid
	 * @param jsonHttpResponseHandler
	 * @throws Exception
	 */
	public void removeCommUser(String userid, String watchid, JsonHttpResponseHandler jsonHttpResponseHandler)
			throws Exception {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("watchid", watchid);
		// Sent by GET even though it removes a user, so userid and watchid appear in the URL.
		asyncHttpClient.get(getRequestUrl("UserAction_removeCommUser.action"), params, jsonHttpResponseHandler);
	}

	/**
	 * 
	 * @param userid
	 * @param watchid
	 * @param jsonHttpResponseHandler
	 * @throws Exception
	 */
	public void getAddICode(String userid, String watchid, JsonHttpResponseHandler jsonHttpResponseHandler)
			throws Exception {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("watchid", watchid);
		asyncHttpClient.get(getRequestUrl("UserAction_addICode.action"), params, jsonHttpResponseHandler);
	}

	/**
	 * 
	 * @param userid
	 * @param watchid
	 * @param relationship
	 * @param nickname
	 * @param birthday
	 * @param iconurl
	 * @param jsonHttpResponseHandler
	 */
	public void editUser(String userid, String watchid, String relationship, String nickname, String birthday,
			String iconurl, JsonHttpResponseHandler jsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("watchid", watchid);
		params.put("relationship", relationship);
		// The keys sent differ from the Java names: nickname goes as badynick and birthday as
		// babybirthday. Renaming the parameters changes nothing, but editing these strings changes
		// what the server receives.
		params.put("badynick", nickname);
		params.put("babybirthday", birthday);
		params.put("iconurl", iconurl);
		asyncHttpClient.post(getRequestUrl("UserAction_updateUserInfo.action"), params, jsonHttpResponseHandler);
	}

	/**
	 * 
	 * @param interactionid
	 * @param userid
	 * @param jhrsh
	 */
	public void savePraise(String interactionid, String userid, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("interactionid", interactionid);
		params.put("userid", userid);
		// savePraise and delPraise send identical fields; only the action name differs between
		// them.
		asyncHttpClient.post(getRequestUrl("InteractionAction_savePraise.action"), params, jhrsh);
	}

	/**
	 * 取消点赞
	 * 
	 * @param interactionid
	 * @param userid
	 * @param jhrsh
	 */
	public void delPraise(String interactionid, String userid, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("interactionid", interactionid);
		params.put("userid", userid);
		asyncHttpClient.post(getRequestUrl("InteractionAction_delPraise.action"), params, jhrsh);
	}

	/**
	 * 用户反馈
	 * 
	 * @param mobilenumber
	 * @param type
	 * @param content
	 * @param jhrsh
	 */
	public void feedBack(String mobilenumber, int type, String content, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		// type is an int and is written as its decimal text in the form body.
		params.put("type", type);
		params.put("mobilenumber", mobilenumber);
		params.put("content", content);
		asyncHttpClient.post(getRequestUrl("FeedBackAction_save.action"), params, jhrsh);
	}

	public void getFeedBacks(String mobilenumber, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("mobilenumber", mobilenumber);
		// Fetches data but uses POST, so mobilenumber goes in the body rather than the URL.
		asyncHttpClient.post(getRequestUrl("FeedBackAction_getFeedBacks.action"), params, jhrsh);
	}

	public void getFeedBackMessage(String createdatetime, String mobilenumber, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		// createdatetime is forwarded as an opaque string; it is not parsed or reformatted here.
		params.put("createdatetime", createdatetime);
		params.put("mobilenumber", mobilenumber);
		asyncHttpClient.post(getRequestUrl("FeedBackAction_getFeedBackMessage.action"), params, jhrsh);
	}

	public void getClock(String equipmentId, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		asyncHttpClient.post(getRequestUrl("ClockAction_getClock.action"), params, jhrsh);
	}

	public void sendAlarmsOrder(boolean isHasClock, String clockid, String equipmentID, String openNext, String times,
			JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		// clockid is added only when isHasClock is true; when it is false the key is left out of
		// the body entirely, not sent as an empty value.
		if (isHasClock) {
			params.put("clockid", clockid);
		}
		params.put("equipmentId", equipmentID);
		params.put("openNext", openNext);
		params.put("times", times);
		asyncHttpClient.post(getRequestUrl("OrderAction_sendAlarmsOrder.action"), params, jhrsh);

	}

	/**
	 * Calls the same action as validSn, but this one POSTs, so sn goes in the body rather than in
	 * the query string.
	 */
	public void validateSn(String sn, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("sn", sn);
		asyncHttpClient.post(getRequestUrl("UserAction_validateSn.action"), params, jhrsh);
	}

	public void bindUserWatch(String userid, String watchid, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("watchid", watchid);
		asyncHttpClient.post(getRequestUrl("UserAction_bindUserWatch.action"), params, jhrsh);
	}

	public void bindUserWatchByiCode(String userid, String iCode, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("iCode", iCode);
		// Binds through an invitation code instead of a watch id, and uses a different action from
		// bindUserWatch.
		asyncHttpClient.post(getRequestUrl("UserAction_iCodeUserWatch.action"), params, jhrsh);
	}

	public void getBadyInfoByWatchid(String watchid, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("watchid", watchid);
		asyncHttpClient.post(getRequestUrl("UserAction_getBadyInfoByWatchid.action"), params, jhrsh);
	}

	public void getNewVersion(JsonHttpResponseHandler jhrsh) {
		// Takes no parameters, so the two-argument get is used and the URL is the bare action
		// path.
		asyncHttpClient.get(getRequestUrl("FeedBackAction_getNewVersion.action"), jhrsh);
	}

	/**
	 * 常用用户注册
	 * @param mobilenumber
	 * @param password
	 * @param iCode
	 * @param vCode
	 * @param jhrsh
	 */
	public void visitRegMember(String mobilenumber, String password, String iCode, String vCode,
			JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("mobilenumber", mobilenumber);
		params.put("password", password);
		params.put("iCode", iCode);
		params.put("vCode", vCode);
		params.put("ossource", 1);
		// Unlike visit, this registration also carries password and vCode and is sent by POST.
		asyncHttpClient.post(getRequestUrl("UserAction_commUserRegister.action"), params, jhrsh);
	}

	public void getPosition(String equipmentId, String mobilenumber, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		params.put("mobilenumber", mobilenumber);
		// Asks for the position with the user's number included; getLastestPosition calls a
		// different action with only the equipment id.
		asyncHttpClient.get(getRequestUrl("OrderAction_getBadyPosition.action"), params, jhrsh);
	}

	public void getHistoryPosition(String datetime, String equipmentId, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("datetime", datetime);
		params.put("equipmentId", equipmentId);
		// datetime is passed through untouched, so its format is whatever the caller supplies.
		asyncHttpClient.get(getRequestUrl("OrderAction_getHistoryTrack.action"), params, jhrsh);
	}

	public void saveSafeArea(String saferegionname, String saferegionaddress, double longitude, double latitude,
			int radius, String equipmentId, String saferegionid, JsonHttpResponseHandler jhrsh) {

		RequestParams params = new RequestParams();
		params.put("saferegionname", saferegionname);
		params.put("saferegionaddress", saferegionaddress);
		// Boxing the doubles routes them through the Object overload of put, which sends their
		// text form; for example, 116.4 is sent as "116.4".
		params.put("longitude", Double.valueOf(longitude));
		params.put("latitude", Double.valueOf(latitude));
		params.put("radius", radius);
		params.put("equipmentId", equipmentId);
		params.put("saferegionid", saferegionid);
		// Sent by GET, so every field, including the free-text address, ends up URL-encoded in the
		// query string.
		asyncHttpClient.get(getRequestUrl("SaferegionAction_save.action"), params, jhrsh);
	}

	public void getSafeAreaList(String equipmentId, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		asyncHttpClient.get(getRequestUrl("SaferegionAction_getSafeRegion.action"), params, jhrsh);
	}

	public void updateBadyInfo(String watchid, String badynick, String badybirthday, String badysex, String badyheight,
			String badyweight, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("watchid", watchid);
		params.put("badynick", badynick);
		params.put("badybirthday", badybirthday);
		params.put("badysex", badysex);
		params.put("badyheight", badyheight);
		params.put("badyweight", badyweight);
		// Height, weight and sex are all strings here and are forwarded without any conversion.
		asyncHttpClient.post(getRequestUrl("UserAction_updateBadyInfo.action"), params, jhrsh);
	}

	public void updateBadyIcon(String watchid, String badyicon, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("watchid", watchid);
		params.put("badyicon", badyicon);
		// badyicon is a string value, not a File, so this is an ordinary form POST with no file
		// upload.
		asyncHttpClient.post(getRequestUrl("UserAction_updateBadyIcon.action"), params, jhrsh);
	}

	public void updateWatchPhonenumber(String sn, String newWatchphonenumber, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("sn", sn);
		params.put("newWatchphonenumber", newWatchphonenumber);
		// The watch is identified by its sn here, not by watchid.
		asyncHttpClient.post(getRequestUrl("WatchAction_updateWatchPhonenumber.action"), params, jhrsh);
	}

	public void updateRelationship(String userid, String watchid, String relationship, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("watchid", watchid);
		params.put("relationship", relationship);
		// Sends the same relationship key as editUser, but with only userid and watchid beside it.
		asyncHttpClient.post(getRequestUrl("UserAction_updateRelationship.action"), params, jhrsh);
	}

	public void validICode(String iCode, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("iCode", iCode);
		asyncHttpClient.get(getRequestUrl("UserAction_validateICode.action"), params, jhrsh);
	}

	public void validSn(String sn, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("sn", sn);
		asyncHttpClient.get(getRequestUrl("UserAction_validateSn.action"), params, jhrsh);
	}

	public void deleteSafeArea(String id, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		// Uses the generic key "id", the same key deleteSetting uses; only the action name tells
		// the two apart.
		asyncHttpClient.get(getRequestUrl("SaferegionAction_delete.action"), params, jhrsh);
	}

	public void updateUserIcon(String userid, String iconurl, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("iconurl", iconurl);
		asyncHttpClient.post(getRequestUrl("UserAction_updateUserIcon.action"), params, jhrsh);
	}

	/**
	 * The phone number goes under "phonenumber", not the "mobilenumber" key that the other user
	 * actions use.
	 */
	public void updatePwd(String vCode, String phonenumber, String newpassword, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("vCode", vCode);
		params.put("phonenumber", phonenumber);
		params.put("newpassword", newpassword);
		asyncHttpClient.post(getRequestUrl("UserAction_resetPassword.action"), params, jhrsh);
	}

	public void updateUserNickname(String userid, String nickname, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("nickname", nickname);
		// The nickname goes under its own name here, while editUser sends its nickname as
		// badynick.
		asyncHttpClient.post(getRequestUrl("UserAction_updateUserNickname.action"), params, jhrsh);
	}

	public void delInteraction(String interactionid, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("interactionid", interactionid);
		asyncHttpClient.post(getRequestUrl("InteractionAction_delInteraction.action"), params, jhrsh);
	}

	public void delPhotos(String photoid, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("photoid", photoid);
		asyncHttpClient.post(getRequestUrl("PhotosAction_delPhotos.action"), params, jhrsh);
	}

	public void getUsersInfo(String mobilenumbers, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("mobilenumbers", mobilenumbers);
		// mobilenumbers is sent as one single field; any joining of several numbers into that
		// string is left to the caller.
		asyncHttpClient.get(getRequestUrl("UserAction_getUsersByMobilenumbers.action"), params, jhrsh);
	}

	/**
	 * 获取文章列表
	 * @param page
	 * @param jhrsh
	 */
	public void getTipList(final int page, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		// rows is fixed at 20 and only page comes from the caller, so page 3 is requested with
		// page=3 and rows=20.
		params.put("rows", 20);
		asyncHttpClient.get(getRequestUrl("TipAction_getTipList.action"), params, jhrsh);
	}

	/**
	 * 获取消息列表
	 * @param pageNo
	 * @param pageSize
	 * @param jhrsh
	 */
	public void getMessageInfos(String equipmentId, int pageNo, int pageSize, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		// pageNo is sent as page and pageSize as rows, the same keys findInteractions uses.
		params.put("page", pageNo);
		params.put("rows", pageSize);
		asyncHttpClient.get(getRequestUrl("MessageAction_getMessagesListByEquipmentId.action"), params, jhrsh);
	}

	/**
	 * 保存手表设置
	 * 
	 * @param equipmentId
	 * @param settingcontent
	 * @param settingtype
	 */
	public void saveSetting(String equipmentId, String settingcontent, String settingtype, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		params.put("settingcontent", settingcontent);
		params.put("settingtype", settingtype);
		// A write operation sent by GET; settingcontent and settingtype get no treatment beyond
		// URL-encoding.
		asyncHttpClient.get(getRequestUrl("SettingAction_saveSetting.action"), params, jhrsh);
	}

	/**
	 * 获取通讯录 列表
	 * @param equipmentId
	 */
	public void getFamilyNumberList(String equipmentId, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		asyncHttpClient.get(getRequestUrl("SettingAction_getFamilyNumberList.action"), params, jhrsh);
	}

	/**
	 * 删除通讯录某个号码
	 * @param id  该通讯录num的id 
	 * @param jhrsh
	 */
	public void deleteSetting(String id, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		asyncHttpClient.get(getRequestUrl("SettingAction_delete.action"), params, jhrsh);
	}

	/**
	 * 获取情景模式
	 * @param equipmentId
	 * @param jhrsh
	 */
	public void getProfilesList(String equipmentId, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		asyncHttpClient.get(getRequestUrl("SettingAction_getProfilesList.action"), params, jhrsh);
	}

	/**
	 * 更新情景模式
	 * @param settingid
	 * @param settingcontent
	 * @param jhrsh
	 */
	public void updateSetting(String settingid, String settingcontent, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("settingid", settingid);
		params.put("settingcontent", settingcontent);
		// Identifies the setting by its own settingid, not by equipment id.
		asyncHttpClient.get(getRequestUrl("SettingAction_updateSetting.action"), params, jhrsh);
	}

	/**
	 * 设置情景模式有效或无效
	 * @param settingid
	 * @param settinginvalid
	 * @param jhrsh
	 */
	public void updateSettingInvalid(String settingid, String settinginvalid, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("settingid", settingid);
		params.put("settinginvalid", settinginvalid);
		// settinginvalid is a string flag forwarded unchanged.
		asyncHttpClient.get(getRequestUrl("SettingAction_updateSettingInvalid.action"), params, jhrsh);
	}

	/**
	 * 获取手表所有闹铃
	 * @param equipmentId
	 * @param jhrsh
	 */
	public void getClockList(String equipmentId, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		asyncHttpClient.get(getRequestUrl("SettingAction_getClockList.action"), params, jhrsh);
	}

	/**
	 * 发送音频
	 * @param msg
	 * @param jhrsh
	 */
	public void sendVoice(Message msg, JsonHttpResponseHandler jhrsh) {
		// Builds one voice upload from a Message: the audio file at its local path is
		// Base64-encoded into the voiceurl field, so the whole recording travels as text inside a
		// form field.
		RequestParams params = new RequestParams();
		params.put("equipmentId", msg.getEquipmentId());
		params.put("senderid", msg.getUserid());
		params.put("iconurl", msg.getIconUrl());
		// The Date constructor reads getMsgTime as milliseconds since the epoch.
		Date date = new Date(msg.getMsgTime());
		// Uses a 24-hour pattern and the device's default time zone, producing text laid out as
		// year-month-day hours:minutes:seconds.
		params.put("recordindtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
		// If reading or encoding the file, or any later step, throws, the stack trace is printed
		// and no request is sent, so jhrsh gets no callback at all.
		try {
			String base64 = Base64Utils.encodeBase64File(msg.getLocalUrl());
			params.put("voiceurl", base64);
			params.put("nickname", msg.getFrom());
			params.put("timelength", msg.getLength());
			asyncHttpClient.post(getRequestUrl("VoicelogAction_saveVoicelog.action"), params, jhrsh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断手表是否在线
	 * @param sn
	 * @param mobilenumber
	 * @param jhrsh
	 */
	public void watchIsOnline(String sn, String mobilenumber, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		// The sn argument goes under the key equipmentId, as it does in listeningToWatch and
		// getBill.
		params.put("equipmentId", sn);
		params.put("mobilenumber", mobilenumber);
		asyncHttpClient.get(getRequestUrl("OrderAction_checkWatchIsOnline.action"), params, jhrsh);
	}

	/*
	 * 发送监听手表指令
	 */
	public void listeningToWatch(String sn, String mobilenumber, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", sn);
		params.put("mobilenumber", mobilenumber);
		asyncHttpClient.get(getRequestUrl("OrderAction_listeningToWatch.action"), params, jhrsh);
	}

	/**
	 * 删除消息
	 * @param msgid
	 * @param jhrsh
	 */
	public void deleteMessage(String msgid, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("id", msgid);
		// msgid is sent under the generic key "id".
		asyncHttpClient.get(getRequestUrl("MessageAction_delete.action"), params, jhrsh);
	}

	/**
	 * 添加小红花
	 * @param equipmentId
	 * @param targetcount
	 * @param reward
	 * @param currentcount
	 * @param createdatetime
	 * void
	 */
	public void saveRedflower(String equipmentId, int targetcount, String reward, int currentcount,
			String createdatetime, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		params.put("targetcount", targetcount);
		params.put("reward", reward);
		asyncHttpClient.get(getRequestUrl("RedflowerAction_save.action"), params, jhrsh);
	}

	/**
	 * 增加小红花数量并显示到手表
	 * @param redflowerid
	 * @param count
	 * @param operator
	 * @param reason
	 * @param createdatetime 
	 * void
	 */
	public void addRedflowerCount(String redflowerid, int count, String operator, String reason, String createdatetime,
			JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("redflowerid", redflowerid);
		params.put("count", count);
		params.put("operator", operator);
		params.put("reason", reason);
		// createdatetime is a caller-chosen string, sent unchanged along with the count.
		params.put("createdatetime", createdatetime);
		asyncHttpClient.get(getRequestUrl("RedflowerAction_addRedflowerCount.action"), params, jhrsh);
	}

	/**
	 * 获取小红花详情及所有增删记录
	 * @param redflowerid
	 * @param jhrsh 
	 * void
	 */
	public void getRedflowerDetail(String redflowerid, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("redflowerid", redflowerid);
		asyncHttpClient.get(getRequestUrl("RedflowerAction_getRedflowerDetail.action"), params, jhrsh);
	}

	/**
	 * 获取手表上的小红花列表
	 * @param equipmentId
	 * @param jhrsh
	 * void
	 */
	public void getRedflowerList(String equipmentId, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		asyncHttpClient.get(getRequestUrl("RedflowerAction_getRedflowerList.action"), params, jhrsh);
	}

	/**
	 * 更新小红花状态
	 * @param redflowerid
	 * @param jhrsh
	 * void
	 */
	public void updateRedflowerState(String redflowerid, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("redflowerid", redflowerid);
		asyncHttpClient.get(getRequestUrl("RedflowerAction_updateRedflowerState.action"), params, jhrsh);
	}

	/**
	 * 根据手表IMEI码（其实是SN）返回最后一次位置信息
	 * @param equipmentId
	 * @param jhrsh
	 * void
	 */
	public void getLastestPosition(String equipmentId, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		// Only the equipment id is sent, unlike getPosition, which also sends the user's number.
		asyncHttpClient.get(getRequestUrl("OrderAction_returnBadyPosition.action"), params, jhrsh);
	}

	/**
	 * 
	 * @description：上传手机端的异常日志文件     
	 */
	public void uploadMobileErrorLog(RequestParams params, JsonHttpResponseHandler jhrsh) {
		// The caller builds params itself. Because the synchronous client is used, the handler
		// callbacks run before this method returns.
		syncHttpClient.post(getRequestUrl("ExceptionAction_save.action"), params, jhrsh);
	}

	/**
	 * 获取手表电量
	 * 
	 * @param equipmentId
	 * @param mobilenumber
	 * @param jhrsh
	 */
	public void getWatchBatteryLevel(String equipmentId, String mobilenumber, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		params.put("mobilenumber", mobilenumber);
		asyncHttpClient.get(getRequestUrl("OrderAction_getWatchBatteryLevel.action"), params, jhrsh);
	}

	/**
	 * 模式切换
	 * 
	 * @param equipmentId
	 * @param para
	 * @param jhrsh
	 */
	public void positionMode(String equipmentId, String para, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		params.put("para", para);
		// para is forwarded as an opaque string; its values are not checked here.
		asyncHttpClient.get(getRequestUrl("OrderAction_positionMode.action"), params, jhrsh);
	}

	/**
	 * 返回手表的双待模式
	 * 
	 * @param equipmentId
	 * @param jhrsh
	 */
	public void getDwmsMode(String equipmentId, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		asyncHttpClient.get(getRequestUrl("SettingAction_getDwmsMode.action"), params, jhrsh);
	}

	/**
	 * 获取手表的电话管理策略
	 * 
	 * @param equipmentId
	 * @param jhrsh
	 * void
	 */
	public void getDhgl(String equipmentId, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		asyncHttpClient.get(getRequestUrl("SettingAction_getDhgl.action"), params, jhrsh);
	}

	/**
	 * 电话管理策略
	 * 
	 * @param equipmentId
	 * @param para
	 * void
	 */
	public void sendCallFilter(String equipmentId, String para, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		params.put("para", para);
		asyncHttpClient.get(getRequestUrl("OrderAction_sendCallFilter.action"), params, jhrsh);
	}

	public void networkSwitch(String equipmentId, String networkFlag, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		params.put("equipmentId", equipmentId);
		params.put("networkFlag", networkFlag);
		// networkFlag is forwarded unchanged as a string.
		asyncHttpClient.get(getRequestUrl("OrderAction_networkSwitch.action"), params, jhrsh);
	}

	/**
	 * 网络连接测试
	 * @param jhrsh
	 */
	public void ping(AsyncHttpResponseHandler jhrsh) {
		// Requests the bare base URL with a generic handler, because the reply there need not be
		// JSON; a success only shows that the server answered.
		asyncHttpClient.get(BASE_SERVICE_URL, jhrsh);
	}

	/**
	 * 获取手表账单
	 * 
	 * @param sn
	 * @param param
	 * @param jhrsh
	 */
	public void getBill(String sn, String param, JsonHttpResponseHandler jhrsh) {
		RequestParams params = new RequestParams();
		// sn is sent as equipmentId, and the extra argument goes under the key "param".
		params.put("equipmentId", sn);
		params.put("param", param);
		asyncHttpClient.get(getRequestUrl("OrderAction_getBill.action"), params, jhrsh);
	}
}
