package com.dorvivex.safehero.standin;

/*
 * Part of the backend stand-in (see StandInServer): accounts, verification and invite codes, watches
 * and their followers, the child's details, and the watch's contacts (maillist).
 */

import static com.dorvivex.safehero.standin.Json.check;
import static com.dorvivex.safehero.standin.Json.need;

import java.util.ArrayList;
import java.util.List;

final class AccountActions {

	private AccountActions() {
	}

	/**
	 * Every route keeps the Store read here, so srv.store has to be set before this runs.
	 */
	static void register(StandInServer srv) {
		final Store s = srv.store;

		// ---- sign in, register, passwords ----
		srv.route("UserAction_findPhonenumberIsExist.action", r -> s.userByPhone(r.p("mobilenumber")) == null
				? Json.ok("该手机号未注册") // success true leads the app to registration
				: Json.fail("该手机号已注册")); // false leads it to the password screen
		// The two sign-in routes differ only in the case of the password parameter name,
		// "password" against "Password".
		srv.route("UserAction_userLogin.action", r -> login(s, r.p("mobilenumber"), r.p("password")));
		srv.route("UserAction_userLoginFor2.action", r -> login(s, r.p("mobilenumber"), r.p("Password")));
		// A new code replaces any earlier one for that phone, so only the most recent code passes
		// useCode.
		srv.route("UserAction_addVCode.action", r -> {
			check(r.p("mobilenumber", "").matches("\\d{11}"), "请输入正确的手机号码");
			s.vcodes.put(r.p("mobilenumber"), s.newCode()); // "sent by SMS": tests read it with lastVerificationCode
			return Json.ok("验证码已发送");
		});
		srv.route("UserAction_addUser.action", r -> {
			checkNewUser(s, r.p("mobilenumber"), r.p("Password"), r.p("vCode"));
			return Json.ok("注册成功", s.loginObj(s.addUser(r.p("mobilenumber"), r.p("Password"))));
		});
		// Only a watch with no follower yet can be claimed this way, and the new user follows it
		// as administrator with an empty relationship.
		srv.route("UserAction_userRegister.action", r -> { // an administrator registers with the watch's SN
			Row w = need(s.watchBySn(r.p("sn", "")), "设备号不存在");
			check(!activated(s, w), "该设备已激活");
			checkNewUser(s, r.p("mobilenumber"), r.p("password"), r.p("vCode"));
			Row u = s.addUser(r.p("mobilenumber"), r.p("password"));
			s.follow(u, w, "", "1");
			return Json.ok("注册成功", s.loginObj(u));
		});
		// Registered under two paths, with and without the .action suffix; the invite code is not
		// used up, so one code can register several members.
		StandInServer.Action commUser = r -> { // a family member registers with an invite code
			Row code = need(s.find("icodes", "icode", r.p("iCode")), "邀请码无效");
			checkNewUser(s, r.p("mobilenumber"), r.p("password"), r.p("vCode"));
			Row u = s.addUser(r.p("mobilenumber"), r.p("password"));
			s.follow(u, s.watchById(Store.s(code, "watchid")), "", "2");
			return Json.ok("注册成功", s.loginObj(u));
		};
		srv.route("UserAction_commUserRegister.action", commUser);
		srv.route("UserAction_commUserRegister", commUser);
		srv.route("UserAction_resetPassword.action", r -> {
			Row u = need(s.userByPhone(r.p("phonenumber")), "该手机号未注册");
			check(useCode(s, r.p("phonenumber"), r.p("vCode")), "验证码错误");
			check(!r.p("newpassword", "").isEmpty(), "密码不能为空");
			s.passwords.put(Store.s(u, "userid"), r.p("newpassword"));
			return Json.ok("密码设置成功");
		});

		// ---- the user's own profile ----
		srv.route("UserAction_updateUserIcon.action", r -> {
			Row u = user(s, r.p("userid"));
			check(!r.p("iconurl", "").isEmpty(), "请选择头像");
			u.put("iconurl", s.putBase64("user", "head.jpg", r.p("iconurl")));
			return Json.ok("头像修改成功", u.get("iconurl"));
		});
		srv.route("UserAction_updateUserNickname.action", r -> {
			user(s, r.p("userid")).put("nickname", r.p("nickname", ""));
			return Json.ok("昵称修改成功");
		});
		srv.route("UserAction_getUsersByMobilenumbers.action", r -> {
			List<Object> out = new ArrayList<>();
			// The list is split on commas and each phone trimmed, so "x, y" looks up "x" and "y";
			// a phone given twice returns its user twice.
			for (String phone : r.p("mobilenumbers", "").split(",")) {
				out.addAll(s.where("users", "mobilenumber", phone.trim()));
			}
			return out;
		});

		// ---- adding and following watches ----
		srv.route("UserAction_findSn.action", r -> {
			Row w = need(s.watchBySn(r.p("sn", "").trim()), "设备号不存在");
			Row u = s.userByPhone(r.p("userPhone"));
			// This runs before the activation check, so a user who already follows the watch gets
			// this message and not the activated one; an unknown userPhone skips it.
			check(u == null || follow(s, u.get("userid"), w.get("watchid")) == null, "您已关注该手表");
			check(!activated(s, w), "该设备已激活"); // the app shows its bind tip for this text
			return Json.ok("设备可以绑定");
		});
		srv.route("UserAction_validateSn.action", r -> {
			Row w = need(s.watchBySn(r.p("sn", "").trim()), "设备号不存在");
			// Unlike findSn, an activated watch gives success false here, not a failure, and the
			// watch's id and SN are still returned.
			return Json.obj("success", !activated(s, w), "msg", activated(s, w) ? "该设备已激活" : "设备可以绑定", "obj",
					Store.pick(w, "watchid", "sn"));
		});
		// Overwrites the watch's number and child fields before making the caller its
		// administrator.
		srv.route("UserAction_addWatch.action", r -> {
			Row u = user(s, r.p("userid"));
			Row w = need(s.watchBySn(r.p("sn", "").trim()), "设备号不存在");
			check(!activated(s, w), "该设备已激活");
			w.put("watchphonenumber", r.p("watchnumber", ""));
			w.put("badynick", r.p("badynick", ""));
			w.put("badysex", r.p("badysex", ""));
			s.follow(u, w, r.p("relationship", ""), "1");
			return Json.ok("添加手表成功", s.loginObj(u));
		});
		srv.route("UserAction_bindUserWatch.action", r -> bind(s, user(s, r.p("userid")),
				need(s.watchById(r.p("watchid")), "手表不存在")));
		// Only a follower can create a code; codes are neither removed nor expired here, so each
		// stays usable.
		srv.route("UserAction_addICode.action", r -> {
			need(follow(s, r.p("userid"), r.p("watchid")), "您没有关注该手表");
			String code = s.newCode();
			s.insert("icodes", "icode", code, "watchid", r.p("watchid"), "userid", r.p("userid"), "createdatetime", Store.now());
			return Json.ok("获取邀请码成功", code);
		});
		srv.route("UserAction_validateICode.action", r -> {
			Row code = need(s.find("icodes", "icode", r.p("iCode")), "邀请码无效");
			return Json.ok("邀请码有效", Store.pick(s.watchById(Store.s(code, "watchid")), "watchid", "sn", "badynick"));
		});
		srv.route("UserAction_iCodeUserWatch.action", r -> {
			Row code = need(s.find("icodes", "icode", r.p("iCode")), "邀请码无效");
			// Goes through bind, so the joiner becomes a family member, or the administrator if
			// the watch has no follower left.
			return bind(s, user(s, r.p("userid")), s.watchById(Store.s(code, "watchid")));
		});
		srv.route("UserAction_removeCommUser.action", r -> {
			s.unfollow(need(follow(s, r.p("userid"), r.p("watchid")), "您没有关注该手表"));
			return Json.ok("取消关注成功");
		});
		srv.route("UserAction_updateRelationship.action", r -> {
			relationship(s, need(follow(s, r.p("userid"), r.p("watchid")), "您没有关注该手表"), r.p("relationship", ""));
			return Json.ok("设置关系成功");
		});
		srv.route("UserAction_getFamilyMembers.action", r -> {
			List<Object> out = new ArrayList<>();
			for (Row f : s.where("follows", "watchid", r.p("watchid"))) {
				Row m = Store.pick(s.userById(Store.s(f, "userid")), "userid", "mobilenumber", "nickname", "iconurl");
				m.put("relationship", f.get("relationship"));
				m.put("usertype", f.get("usertype"));
				out.add(m);
			}
			return out;
		});
		// appointAdmin names both users by id and turnToadmin names them by phone; a user not
		// found reaches appoint as null and fails its checks.
		srv.route("UserAction_appointAdmin.action", r -> appoint(s, r.p("watchid"), s.userById(r.p("adminUserid")),
				s.userById(r.p("userid"))));
		srv.route("UserAction_turnToadmin.action", r -> appoint(s, r.p("watchid"), s.userByPhone(r.p("phoneSource")),
				s.userByPhone(r.p("phoneTo"))));

		// ---- the child and the watch ----
		srv.route("UserAction_getBadyInfoByWatchid.action", r -> { // read flat, not under "obj"
			Row m = Json.obj("success", true, "msg", "");
			m.putAll(Store.pick(watch(s, r.p("watchid")), "badynick", "badybirthday", "badysex", "badyheight", "badyweight",
					"badyicon"));
			return m;
		});
		srv.route("UserAction_updateBadyInfo.action", r -> {
			Row w = watch(s, r.p("watchid"));
			// A field that is not sent keeps its stored value, which is passed to r.p as the
			// default.
			for (String k : new String[] { "badynick", "badybirthday", "badysex", "badyheight", "badyweight" }) {
				w.put(k, r.p(k, (String) w.get(k)));
			}
			return Json.ok("修改成功");
		});
		srv.route("UserAction_updateBadyIcon.action", r -> {
			Row w = watch(s, r.p("watchid"));
			check(!r.p("badyicon", "").isEmpty(), "请选择头像");
			w.put("badyicon", s.putBase64("baby", "head.jpg", r.p("badyicon")));
			return Json.ok("头像修改成功", w.get("badyicon"));
		});
		srv.route("UserAction_updateUserInfo.action", r -> {
			Row u = user(s, r.p("userid")), w = watch(s, r.p("watchid"));
			Row f = need(follow(s, r.p("userid"), r.p("watchid")), "您没有关注该手表");
			relationship(s, f, r.p("relationship", Store.s(f, "relationship")));
			w.put("badynick", r.p("badynick", Store.s(w, "badynick")));
			// The request spells the parameter babybirthday, while the stored field is
			// badybirthday.
			w.put("badybirthday", r.p("babybirthday", (String) w.get("badybirthday")));
			String icon = r.p("iconurl", "");
			if (!icon.isEmpty()) { // an image as Base64 text, or a short path
				// A text over 200 characters is taken as Base64 image data and saved as a file,
				// and the value putBase64 returns is stored; a shorter text, such as a
				// 40-character path, is stored as given.
				u.put("iconurl", icon.length() > 200 ? s.putBase64("user", "head.jpg", icon) : icon);
			}
			return Json.ok("修改成功", s.loginObj(u));
		});
		srv.route("WatchAction_updateWatchPhonenumber.action", r -> {
			Row w = need(s.watchBySn(r.p("sn")), "手表不存在");
			check(r.p("newWatchphonenumber", "").matches("\\d{11}"), "请输入正确的手表号码");
			w.put("watchphonenumber", r.p("newWatchphonenumber"));
			return Json.ok("修改成功");
		});

		// ---- the watch's contacts ----
		srv.route("MaillistAction_getMaillistByWatchId.action", r -> s.where("maillist", "watchid", r.p("watchid")));
		srv.route("MaillistAction_addMaillist.action", r -> {
			// Called only to reject an unknown watch.
			watch(s, r.p("watchid"));
			check(!r.p("phone", "").isEmpty() && !r.p("name", "").isEmpty(), "名称和号码不能为空");
			// Each watch allows one contact per phone, so a second add with the same phone is
			// refused.
			check(s.find("maillist", "watchid", r.p("watchid"), "phone", r.p("phone")) == null, "该号码已存在");
			s.insert("maillist", "maillistid", s.nextId(), "watchid", r.p("watchid"), "phone", r.p("phone"), "name", r.p("name"),
					"iconpath", r.p("Iconpath", ""), "authority", r.p("authority", "1"), "type", r.p("type", "1"), "userType", "0");
			return Json.ok("添加成功");
		});
		srv.route("MaillistAction_updateMaillist.action", r -> {
			Row m = need(s.find("maillist", "maillistid", r.p("maillistid")), "联系人不存在");
			for (String k : new String[] { "phone", "name", "Iconpath" }) {
				if (!r.p(k, "").isEmpty()) {
					// Lower-casing maps the request's Iconpath onto the stored iconpath key, while
					// phone and name stay as they are; an empty value leaves that field unchanged.
					m.put(k.toLowerCase(), r.p(k));
				}
			}
			return Json.ok("修改成功");
		});
		srv.route("MaillistAction_delMaillist.action", r -> {
			Row m = need(s.find("maillist", "maillistid", r.p("maillistid")), "联系人不存在");
			Row u = s.userByPhone(Store.s(m, "phone"));
			Row f = u == null ? null : follow(s, u.get("userid"), m.get("watchid"));
			if (f != null) {
				s.unfollow(f); // a follower taken off the contacts no longer follows the watch
			}
			s.t("maillist").remove(m);
			return Json.ok("删除成功");
		});
	}

	private static Row user(Store s, String userid) {
		return need(s.userById(userid), "用户不存在");
	}

	private static Row watch(Store s, String watchid) {
		return need(s.watchById(watchid), "手表不存在");
	}

	private static Row follow(Store s, Object userid, Object watchid) {
		return s.find("follows", "userid", userid, "watchid", watchid);
	}

	/**
	 * A null password, or a user with no stored password, fails as a wrong password.
	 */
	private static Object login(Store s, String phone, String password) {
		Row u = need(s.userByPhone(phone), "该手机号未注册");
		check(password != null && password.equals(s.passwords.get(Store.s(u, "userid"))), "密码错误");
		return Json.ok("登录成功", s.loginObj(u));
	}

	/**
	 * The code is checked last, so it is used up only when the phone format, the free number and
	 * the password have all passed.
	 */
	private static void checkNewUser(Store s, String phone, String password, String vCode) {
		check(phone != null && phone.matches("\\d{11}"), "请输入正确的手机号码");
		check(s.userByPhone(phone) == null, "该手机号已注册");
		check(password != null && !password.isEmpty(), "密码不能为空");
		check(useCode(s, phone, vCode), "验证码错误");
	}

	/** A code is good once: the last one sent to that phone. */
	private static boolean useCode(Store s, String phone, String vCode) {
		// A wrong or missing code leaves the stored code in place, so the user can try again.
		boolean ok = vCode != null && vCode.equals(s.vcodes.get(phone));
		if (ok) {
			s.vcodes.remove(phone);
		}
		return ok;
	}

	private static boolean activated(Store s, Row w) {
		return !s.where("follows", "watchid", w.get("watchid")).isEmpty();
	}

	private static Object bind(Store s, Row u, Row w) {
		check(follow(s, u.get("userid"), w.get("watchid")) == null, "您已关注该手表");
		// The first follower of a watch becomes its administrator ("1"), and each later follower a
		// family member ("2").
		s.follow(u, w, "", activated(s, w) ? "2" : "1");
		return Json.ok("关注成功", s.loginObj(u));
	}

	/**
	 * Besides changing the follow, this renames each contact of the watch whose phone is the
	 * member's number, so the contact list shows the relationship as the name.
	 */
	private static void relationship(Store s, Row f, String relationship) {
		f.put("relationship", relationship);
		Row u = s.userById(Store.s(f, "userid"));
		for (Row m : s.where("maillist", "watchid", f.get("watchid"), "phone", u.get("mobilenumber"))) {
			m.put("name", relationship);
		}
	}

	private static Object appoint(Store s, String watchid, Row from, Row to) {
		Row ff = from == null ? null : follow(s, from.get("userid"), watchid);
		Row ft = to == null ? null : follow(s, to.get("userid"), watchid);
		// Only the current administrator can hand the role over, and the receiver must already
		// follow the watch.
		check(ff != null && "1".equals(ff.get("usertype")), "只有管理员可以转让管理员");
		need(ft, "该联系人没有关注手表，不能设为管理员");
		// Worked case: when from and to are the same follower, its row is set to "2" and then back
		// to "1", so the administrator stays as before.
		s.setUsertype(ff, "2");
		s.setUsertype(ft, "1");
		return Json.ok("管理员转让成功");
	}
}
