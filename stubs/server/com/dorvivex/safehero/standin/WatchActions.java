package com.dorvivex.safehero.standin;

/*
 * Part of the backend stand-in (see StandInServer): the watch's settings (by type: 1 do-not-disturb
 * modes, 2 family numbers, 3 alarms, 6 volume, 7 position switch, 8 monitor switch), commands to the
 * watch (recorded and answered as sent), its positions, safe regions, alarm clocks, and the chat
 * messages between the family and the watch.
 */

import static com.dorvivex.safehero.standin.Json.check;
import static com.dorvivex.safehero.standin.Json.need;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class WatchActions {

	private WatchActions() {
	}

	/** Types holding one value per watch: a save replaces it. */
	private static final List<String> SINGLE = Arrays.asList("6", "7", "8");

	static void register(StandInServer srv) {
		final Store s = srv.store;

		// ---- settings ----
		srv.route("SettingAction_saveSetting.action", r -> {
			watch(s, r);
			check(!r.p("settingcontent", "").isEmpty(), "设置内容不能为空");
			save(s, r.p("equipmentId"), r.p("settingtype", ""), r.p("settingcontent"));
			return Json.ok("设置成功");
		});
		srv.route("SettingAction_updateSetting.action", r -> {
			Row m = need(s.find("settings", "settingid", r.p("settingid")), "设置不存在");
			m.put("settingcontent", r.p("settingcontent", Store.s(m, "settingcontent")));
			return Json.ok("修改成功");
		});
		srv.route("SettingAction_updateSettingInvalid.action", r -> {
			Row m = need(s.find("settings", "settingid", r.p("settingid")), "设置不存在");
			m.put("settinginvalid", r.p("settinginvalid", "1"));
			return Json.ok("1".equals(m.get("settinginvalid")) ? "已开启" : "已关闭");
		});
		srv.route("SettingAction_delete.action", r -> s.delete("settings", "settingid", r.p("id"), "设置不存在"));
		srv.route("SettingAction_getProfilesList.action", r -> list(s, r.p("equipmentId"), "1"));
		srv.route("SettingAction_getFamilyNumberList.action", r -> list(s, r.p("equipmentId"), "2"));
		srv.route("SettingAction_getClockList.action", r -> list(s, r.p("equipmentId"), "3"));
		srv.route("SettingAction_getYl.action", r -> value(s, r.p("equipmentId"), "6", "1"));
		srv.route("SettingAction_getPMSwitch.action", r -> value(s, r.p("equipmentId"), r.p("settingtype", ""), "1"));
		srv.route("SettingAction_savePositionAndMonitorSwitch.action", r -> {
			watch(s, r);
			save(s, r.p("equipmentId"), r.p("settingtype", ""), r.p("settingcontent", "1"));
			return Json.ok("0".equals(r.p("settingcontent")) ? "已关闭" : "已开启");
		});
		srv.route("SettingAction_getDwmsMode.action", r -> Json.ok("", watch(s, r).get("dwms")));
		srv.route("SettingAction_getDhgl.action", r -> Json.ok("", watch(s, r).get("dhgl")));

		// ---- commands to the watch ----
		srv.route("OrderAction_positionMode.action", r -> command(s, r, "dwms", r.p("para"), "定位模式设置成功"));
		srv.route("OrderAction_sendCallFilter.action", r -> command(s, r, "dhgl", r.p("para"), "设置成功"));
		srv.route("OrderAction_networkSwitch.action", r -> command(s, r, "networkFlag", r.p("networkFlag"), "设置成功"));
		srv.route("OrderAction_findWatch.action", r -> command(s, r, null, null, "指令已发送"));
		srv.route("OrderAction_offWatch.action", r -> command(s, r, "online", false, "关机指令已发送"));
		srv.route("OrderAction_listeningToWatch.action", r -> {
			Object reply = command(s, r, null, null, "监听指令已发送");
			s.push(r.p("equipmentId"), Json.obj("type", "04", "sn", r.p("equipmentId"))); // the app may now call the watch
			return reply;
		});
		srv.route("OrderAction_getStep.action", r -> {
			Row w = watch(s, r);
			s.push(Store.s(w, "sn"), Json.obj("type", "15", "sn", w.get("sn"), "step", w.get("step")));
			return Json.ok("指令已发送", w.get("step"));
		});
		srv.route("OrderAction_getBill.action", r -> {
			Row w = watch(s, r);
			if (Store.s(w, "bill").isEmpty()) {
				return Json.ok("查询指令已发送");
			}
			fromWatch(s, w, "14", Store.s(w, "bill"), null, 0); // the operator's answer arrives as the watch's text
			return Json.ok("查询指令已发送", w.get("bill"));
		});
		srv.route("OrderAction_getWatchBatteryLevel.action", r -> Json.ok("", watch(s, r).get("dl")));
		srv.route("OrderAction_checkWatchIsOnline.action", r -> Boolean.TRUE.equals(watch(s, r).get("online"))
				? Json.ok("手表在线") : Json.fail("手表不在线"));

		// ---- positions ----
		srv.route("OrderAction_getBadyPosition.action", r -> {
			Row w = watch(s, r);
			@SuppressWarnings("unchecked")
			Row pos = (Row) w.get("position");
			if (!Boolean.TRUE.equals(w.get("online")) || pos == null) {
				return Json.ok("定位指令已发送", Json.obj()); // sent; the watch has not answered
			}
			s.setPosition(w, (Double) pos.get("gdlatitude"), (Double) pos.get("gdlongitude"),
					Store.s(pos, "locationaddress"), Store.s(pos, "locationtype"));
			return Json.ok("定位成功", position(w));
		});
		srv.route("OrderAction_returnBadyPosition.action", r -> {
			Row w = watch(s, r);
			need(w.get("position"), "暂无定位记录");
			Row m = Json.obj("success", true, "msg", "");
			m.putAll(position(w));
			return m;
		});
		srv.route("OrderAction_getHistoryTrack.action", r -> {
			String day = r.p("datetime", "");
			List<Object> out = new ArrayList<>();
			for (Object o : (List<?>) watch(s, r).get("track")) {
				@SuppressWarnings("unchecked")
				Row pos = (Row) o;
				if (Store.s(pos, "createdatetime").startsWith(day.substring(0, Math.min(10, day.length())))) {
					out.add(Store.pick(pos, pos.keySet().toArray(new String[0])));
				}
			}
			return Json.ok(out.isEmpty() ? "当天没有轨迹" : "", out);
		});

		// ---- safe regions ----
		srv.route("SaferegionAction_save.action", r -> {
			watch(s, r);
			check(!r.p("saferegionname", "").isEmpty(), "请输入安全区域名称");
			Row m = r.p("saferegionid", "").isEmpty() ? null
					: s.find("saferegions", "saferegionid", r.p("saferegionid"));
			if (m == null) {
				m = s.insert("saferegions", "saferegionid", s.nextId(), "equipmentId", r.p("equipmentId"));
			}
			m.put("saferegionname", r.p("saferegionname"));
			m.put("saferegionaddress", r.p("saferegionaddress", ""));
			m.put("radius", r.i("radius", 300));
			m.put("longitude", Double.parseDouble(r.p("longitude", "0")));
			m.put("latitude", Double.parseDouble(r.p("latitude", "0")));
			return Json.ok("保存成功", m.get("saferegionid"));
		});
		srv.route("SaferegionAction_getSafeRegion.action", r -> s.where("saferegions", "equipmentId", r.p("equipmentId")));
		srv.route("SaferegionAction_delete.action", r -> s.delete("saferegions", "saferegionid", r.p("id"), "安全区域不存在"));

		// ---- alarm clock (older form) ----
		srv.route("ClockAction_getClock.action", r -> Json.ok("", s.find("clocks", "equipmentId", r.p("equipmentId"))));
		srv.route("OrderAction_sendAlarmsOrder.action", r -> {
			Row c = s.find("clocks", "clockid", r.p("clockid", "-"));
			if (c == null) {
				c = s.insert("clocks", "clockid", s.nextId(), "equipmentId", r.p("equipmentId"));
			}
			c.put("openNext", r.p("openNext", ""));
			c.put("times", r.p("times", ""));
			return Json.ok("闹钟指令已发送", c.get("clockid"));
		});

		// ---- chat messages ----
		srv.route("MessagesAction_addWritingMessage.action", r -> fromUser(s, r, r.p("sendid"), null));
		srv.route("MessagesAction_addMessage.action", r -> fromUser(s, r, r.p("sendid"),
				r.p("voicepath", "").isEmpty() ? null : s.putBase64("voice", "voice.amr", r.p("voicepath"))));
		srv.route("VoicelogAction_saveVoicelog.action", r -> fromUser(s, r, r.p("senderid"),
				s.putBase64("voice", "voice.amr", r.p("voiceurl", ""))));
		srv.route("MessageAction_getMessagesListByEquipmentId.action", r -> {
			List<Row> all = Store.newestFirst(s.where("messages", "equipmentId", r.p("equipmentId")));
			return Json.obj("success", true, "msg", "", "total", all.size(), "rows", Store.page(all, r));
		});
		srv.route("MessageAction_delete.action", r -> s.delete("messages", "id", r.p("id"), "消息不存在"));
	}

	private static void save(Store s, String sn, String type, String content) {
		Row m = SINGLE.contains(type) ? s.find("settings", "equipmentId", sn, "settingtype", type) : null;
		if (m == null) {
			m = s.insert("settings", "settingid", s.nextId(), "equipmentId", sn, "settingtype", type,
					"settinginvalid", "1");
		}
		m.put("settingcontent", content);
	}

	private static List<Row> list(Store s, String sn, String type) {
		return s.where("settings", "equipmentId", sn, "settingtype", type);
	}

	private static Object value(Store s, String sn, String type, String def) {
		need(s.watchBySn(sn), "手表不存在");
		Row m = s.find("settings", "equipmentId", sn, "settingtype", type);
		return Json.ok("", m == null ? def : m.get("settingcontent"));
	}

	private static Row watch(Store s, StandInServer.Req r) {
		return need(s.watchBySn(r.p("equipmentId")), "手表不存在");
	}

	/** A command to the watch: it is recorded (as every request is), kept where it changes the watch, and answered as sent. */
	private static Object command(Store s, StandInServer.Req r, String field, Object value, String msg) {
		Row w = watch(s, r);
		if (field != null) {
			w.put(field, value);
		}
		return Json.ok(msg);
	}

	private static Row position(Row w) {
		@SuppressWarnings("unchecked")
		Row m = Json.obj();
		m.putAll((Row) w.get("position"));
		m.put("sn", w.get("sn"));
		m.put("dl", w.get("dl"));
		return m;
	}

	/** A message from a family member to the watch; the other followers get it by push (tag = SN). */
	private static Object fromUser(Store s, StandInServer.Req r, String userid, String voice) {
		Row w = watch(s, r), u = need(s.userById(userid), "用户不存在");
		Row f = s.find("follows", "userid", userid, "watchid", w.get("watchid"));
		String name = f == null || Store.s(f, "relationship").isEmpty() ? Store.s(u, "nickname") : Store.s(f, "relationship");
		Row m = message(s, w, voice == null ? "14" : "13", userid, name, Store.s(u, "iconurl"),
				r.p("message", ""), voice, r.i("timelength", 0));
		return Json.ok("发送成功", Store.pick(m, "id", "voiceurl", "createdatetime"));
	}

	/** A message the watch sends to its family (text type 14, voice type 13). */
	static Row fromWatch(Store s, Row w, String type, String text, String voice, int seconds) {
		return message(s, w, type, Store.s(w, "watchid"), Store.s(w, "badynick"), Store.s(w, "badyicon"), text, voice, seconds);
	}

	private static Row message(Store s, Row w, String type, String senderid, String name,
			String icon, String text, String voice, int seconds) {
		Row m = s.insert("messages", "id", s.nextId(), "equipmentId", w.get("sn"), "type", type,
				"senderid", senderid, "nickname", name, "iconurl", icon, "message", text, "voiceurl", voice,
				"timelength", seconds, "createdatetime", Store.now());
		Row push = Json.obj("type", type, "senderid", senderid, "maillisticonpath", icon, "maillistname",
				name, "nickname", name, "equipmentId", w.get("sn"), "createdatetime", m.get("createdatetime"));
		if ("13".equals(type)) {
			push.put("voiceurl", voice);
			push.put("timelength", String.valueOf(seconds));
		} else {
			push.put("message", text);
		}
		s.push(Store.s(w, "sn"), push);
		return m;
	}
}
