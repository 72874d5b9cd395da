package com.dorvivex.safehero.standin;

/*
 * Part of the backend stand-in (see StandInServer): the growth feed (interactions, praise, comments
 * and replies), the photo album, red flowers, articles (tips), feedback and support messages, the
 * app's latest version, and crash reports.
 */

import static com.dorvivex.safehero.standin.Json.check;
import static com.dorvivex.safehero.standin.Json.need;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class FamilyActions {

	private FamilyActions() {
	}

	static void register(StandInServer srv) {
		final Store s = srv.store;

		// ---- growth feed ----
		srv.route("interactionAdd.action", r -> {
			need(s.userById(r.p("userid")), "用户不存在");
			String images = images(s, r, "interaction");
			check(!r.p("content", "").trim().isEmpty() || !images.isEmpty(), "内容不能为空");
			Row m = s.insert("interactions", "interactionid", s.nextId(), "userid", r.p("userid"),
					"content", r.p("content", ""), "imageurls", images, "image1urls", images, "createdatetime",
					Store.now());
			return Json.ok("发表成功", m.get("interactionid"));
		});
		srv.route("InteractionAction_findInteractions.action", r -> {
			List<Object> all = new ArrayList<>();
			TreeSet<String> family = s.family(r.p("userid", ""));
			for (Row m : Store.newestFirst(s.t("interactions"))) {
				if (family.contains(Store.s(m, "userid"))) {
					all.add(interaction(s, m, r.p("userid")));
				}
			}
			return Json.obj("success", true, "msg", "", "total", all.size(), "rows", Store.page(all, r));
		});
		srv.route("CommentAction_getInteractonDetail.action", r -> {
			Row m = interaction(s, r.p("interactionid"));
			// No viewer is sent: the praise state is the author's, who is the one a comment push brings here.
			Row d = Json.obj("success", true, "msg", "");
			d.putAll(interaction(s, m, Store.s(m, "userid")));
			List<Object> comments = new ArrayList<>();
			for (Row c : s.where("comments", "interactionid", m.get("interactionid"))) {
				Row cj = byUser(s, c, "commentid");
				List<Object> dialogs = new ArrayList<>();
				for (Row dl : s.where("dialogs", "commentid", c.get("commentid"))) {
					dialogs.add(byUser(s, dl, "dialogid"));
				}
				cj.put("dialogs", dialogs);
				comments.add(cj);
			}
			d.put("interactionComments", comments);
			return d;
		});
		srv.route("InteractionAction_savePraise.action", r -> {
			interaction(s, r.p("interactionid"));
			if (s.find("praises", "interactionid", r.p("interactionid"), "userid", r.p("userid")) == null) {
				s.insert("praises", "interactionid", r.p("interactionid"), "userid", r.p("userid"));
			}
			return Json.ok("点赞成功");
		});
		srv.route("InteractionAction_delPraise.action", r -> {
			s.t("praises").removeAll(s.where("praises", "interactionid", r.p("interactionid"), "userid", r.p("userid")));
			return Json.ok("已取消");
		});
		srv.route("InteractionAction_delInteraction.action", r -> {
			Row m = interaction(s, r.p("interactionid"));
			s.t("interactions").remove(m);
			s.t("praises").removeAll(s.where("praises", "interactionid", m.get("interactionid")));
			for (Row c : s.where("comments", "interactionid", m.get("interactionid"))) {
				s.t("dialogs").removeAll(s.where("dialogs", "commentid", c.get("commentid")));
				s.t("comments").remove(c);
			}
			return Json.ok("删除成功");
		});
		srv.route("CommentAction_saveComment.action", r -> {
			Row m = interaction(s, r.p("interactionid"));
			check(s.userById(r.p("userid")) != null && !r.p("content", "").isEmpty(), "评论失败");
			Row c = s.insert("comments", "commentid", s.nextId(), "interactionid", m.get("interactionid"),
					"userid", r.p("userid"), "content", r.p("content"), "createdatetime", Store.now());
			notifyAuthor(s, m, r.p("userid"));
			return Json.ok("评论成功", c.get("commentid"));
		});
		srv.route("DialogAction_save.action", r -> {
			Row c = need(s.find("comments", "commentid", r.p("commentid")), "该评论已删除");
			check(s.userById(r.p("userid")) != null && !r.p("content", "").isEmpty(), "回复失败");
			Row d = s.insert("dialogs", "dialogid", s.nextId(), "commentid", c.get("commentid"),
					"userid", r.p("userid"), "content", r.p("content"), "createdatetime", Store.now());
			notifyAuthor(s, s.find("interactions", "interactionid", c.get("interactionid")), r.p("userid"));
			return Json.ok("回复成功", d.get("dialogid"));
		});

		// ---- photo album ----
		srv.route("uploadPhotos.action", r -> {
			need(s.userById(r.p("userid")), "用户不存在");
			String images = images(s, r, "photo");
			check(!images.isEmpty(), "请选择照片");
			Row m = s.insert("photos", "photoid", s.nextId(), "userid", r.p("userid"), "photourls", images,
					"photosdesc", r.p("photosdesc", ""), "createdatetime", Store.now());
			return Json.ok("上传成功", m.get("photoid"));
		});
		srv.route("PhotosAction_getPhotosByUserid.action", r -> Store.newestFirst(s.where("photos", "userid", r.p("userid"))));
		srv.route("PhotosAction_delPhotos.action", r -> s.delete("photos", "photoid", r.p("photoid"), "照片不存在"));

		// ---- red flowers ----
		srv.route("RedflowerAction_save.action", r -> {
			need(s.watchBySn(r.p("equipmentId")), "手表不存在");
			check(r.i("targetcount", 0) > 0, "请设定红花目标");
			s.insert("redflowers", "redflowerid", s.nextId(), "equipmentId", r.p("equipmentId"), "state", "0", "reward",
					r.p("reward", ""), "targetcount", r.i("targetcount", 0), "currentcount", 0, "createdatetime",
					Store.now());
			return Json.ok("设定成功");
		});
		srv.route("RedflowerAction_getRedflowerList.action", // the current goal first
				r -> Store.newestFirst(s.where("redflowers", "equipmentId", r.p("equipmentId"))));
		srv.route("RedflowerAction_addRedflowerCount.action", r -> {
			Row f = need(s.find("redflowers", "redflowerid", r.p("redflowerid")), "红花目标不存在");
			check("0".equals(f.get("state")), "该目标已完成");
			int count = r.i("count", 0), target = (Integer) f.get("targetcount");
			f.put("currentcount", Math.max(0, Math.min(target, (Integer) f.get("currentcount") + count)));
			// the server's own time: the history rows show "MM-dd HH:mm" from it
			s.insert("redflowerhistory", "redflowerid", f.get("redflowerid"), "count", String.valueOf(count),
					"operator", r.p("operator", ""), "reason", r.p("reason", ""), "createdatetime", Store.now());
			return Json.ok(count < 0 ? "已减少" + (-count) + "朵小红花" : "已奖励" + count + "朵小红花", f.get("currentcount"));
		});
		srv.route("RedflowerAction_updateRedflowerState.action", r -> {
			need(s.find("redflowers", "redflowerid", r.p("redflowerid")), "红花目标不存在").put("state", "1");
			return Json.ok("已兑换奖励");
		});
		srv.route("RedflowerAction_getRedflowerDetail.action", r -> {
			Row f = s.find("redflowers", "redflowerid", r.p("redflowerid"));
			Row d = Json.obj("success", f != null, "msg", f == null ? "红花目标不存在" : "");
			if (f != null) {
				d.putAll(Store.pick(f, "redflowerid", "state", "reward", "targetcount", "currentcount", "createdatetime"));
			}
			d.put("redflowerhistory", Store.newestFirst(s.where("redflowerhistory", "redflowerid", r.p("redflowerid"))));
			return d;
		});

		// ---- articles ----
		srv.route("TipAction_getTipList.action", r -> {
			List<Row> all = new ArrayList<>(s.t("tips"));
			all.sort((a, b) -> Store.s(b, "createdatetime").compareTo(Store.s(a, "createdatetime")));
			List<Object> out = new ArrayList<>();
			for (Row t : Store.page(all, r)) {
				out.add(Json.obj("tipid", t.get("tipid"), "title", t.get("title"), "createdatetime", t.get("createdatetime"),
						"url", s.absolute(Store.s(t, "url"))));
			}
			return out;
		});

		// ---- feedback and customer service (type "1" from the user, "2" from the service) ----
		srv.route("FeedBackAction_save.action", r -> {
			check(!r.p("content", "").trim().isEmpty(), "反馈内容不能为空");
			s.insert("feedback", "feedbackid", s.nextId(), "mobilenumber", r.p("mobilenumber", ""), "type",
					r.p("type", "1"), "content", r.p("content"), "createdatetime", Store.now());
			return Json.ok("提交成功");
		});
		srv.route("FeedBackAction_getFeedBacks.action", r -> feedback(s, r.p("mobilenumber"), ""));
		srv.route("FeedBackAction_getFeedBackMessage.action", r -> feedback(s, r.p("mobilenumber"), r.p("createdatetime", "")));
		srv.route("FeedBackAction_getNewVersion.action", r -> Json.ok("", Json.obj("vcode", s.version.get("vcode"),
				"vdesc", s.version.get("vdesc"), "vurl", s.absolute((String) s.version.get("vurl")))));

		// ---- crash reports ----
		srv.route("ExceptionAction_save.action", r -> {
			Row m = s.insert("exceptions", "id", s.nextId());
			m.putAll(r.params);
			m.put("createdatetime", Store.now());
			return Json.ok("保存成功");
		});
	}

	/** Uploaded files image1…imageN in that order, stored; their paths joined by ";". */
	private static String images(Store s, StandInServer.Req r, String dir) {
		TreeMap<Integer, String> paths = new TreeMap<>();
		for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
			if (e.getKey().matches("image\\d+")) {
				paths.put(Integer.parseInt(e.getKey().substring(5)), s.putFile(dir, r.fileNames.get(e.getKey()), e.getValue()));
			}
		}
		return String.join(";", paths.values());
	}

	private static Row interaction(Store s, String interactionid) {
		return need(s.find("interactions", "interactionid", interactionid), "该动态已删除");
	}

	private static Row interaction(Store s, Row m, String viewer) {
		Row u = s.userById(Store.s(m, "userid"));
		int comments = 0;
		for (Row c : s.where("comments", "interactionid", m.get("interactionid"))) {
			comments += 1 + s.where("dialogs", "commentid", c.get("commentid")).size();
		}
		return Json.obj("interactionid", m.get("interactionid"), "userid", m.get("userid"), "nickname", Store.s(u, "nickname"),
				"mobilenumber", Store.s(u, "mobilenumber"), "iconurl", Store.s(u, "iconurl"), "content", m.get("content"),
				"createdatetime", m.get("createdatetime"), "imageurls", m.get("imageurls"), "image1urls", m.get("image1urls"),
				"praise", s.where("praises", "interactionid", m.get("interactionid")).size(), "orNotPraise",
				s.find("praises", "interactionid", m.get("interactionid"), "userid", viewer) != null, "commentcount", comments);
	}

	private static Row byUser(Store s, Row row, String idKey) {
		Row u = s.userById(Store.s(row, "userid"));
		return Json.obj(idKey, row.get(idKey), "userid", row.get("userid"), "nickname", Store.s(u, "nickname"), "iconurl",
				Store.s(u, "iconurl"), "createdatetime", row.get("createdatetime"), "content", row.get("content"));
	}

	/** A comment on someone's post reaches its author by push (type 11). */
	private static void notifyAuthor(Store s, Row interaction, String commenter) {
		if (interaction != null && !commenter.equals(Store.s(interaction, "userid"))) {
			Row author = s.userById(Store.s(interaction, "userid"));
			s.push(Store.s(author, "mobilenumber"), Json.obj("type", "11", "interactionid", interaction.get("interactionid")));
		}
	}

	private static List<Object> feedback(Store s, String phone, String after) {
		List<Object> out = new ArrayList<>();
		for (Row m : s.where("feedback", "mobilenumber", phone)) {
			if (Store.s(m, "createdatetime").compareTo(after) > 0) {
				out.add(m);
			}
		}
		return out;
	}
}
