// Stand-in for the Torreren backend server (…/ajax/DealRequest.do): the customer operations — login
// (plain password; auto-login with the saved pair Base64("user:md5(password)")), register, reset password,
// login with a Qilu-net account (the Qilu-net sign-in service stands in here too: its accounts in qilu.tsv),
// details, collections, comments, bookmarks, search history, visits (play addresses), weibo binding, gifts,
// points, feedback, share records, install records with the newest version.
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class Account {
	private static final String[] DETAILS = { "customerName", "birthdayYear", "birthdayMonth", "sex", "address", "mobile",
			"email", "provinceId", "cityId" };
	private final Db db;

	Account(Db db) {
		this.db = db;
	}

	void register(Map<String, Function<Req, Reply>> m) {
		m.put("Customer_login", this::login);
		m.put("Customer_verifiLand", this::verify);
		m.put("Customer_register", this::signUp);
		m.put("Customer_resetPassword", this::resetPassword);
		m.put("Customer_qiluLogin", this::qiluLogin);
		m.put("Customer_view", this::view);
		m.put("Customer_update", this::update);
		m.put("Customer_updatePassword", this::updatePassword);
		m.put("Customer_getProvince", r -> r.page(db.all("province")));
		m.put("Customer_getCity", r -> r.page(Db.match(db.all("city"), "provinceId", r.get("provinceId"))));
		m.put("Collection_add", this::collect);
		m.put("Collection_delete", r -> delete(r, "collection", "customerCollectionIds", "收藏"));
		m.put("Video_collectionVideoList", r -> collections(r, "video", "liveVideo,video,netVideo"));
		m.put("Audio_collectionAudioList", r -> collections(r, "audio", "liveAudio,audio,music"));
		m.put("Book_collectionList", r -> collections(r, "book", "book"));
		m.put("Commit_list", r -> r.page(Db.match(Db.match(db.all("comment"), "programType", r.get("programType")),
				"programId", r.need("programId"))));
		m.put("Commit_add", this::comment);
		m.put("BookMark_list", this::bookmarks);
		m.put("BookMark_add", this::bookmark);
		m.put("BookMark_delete", r -> delete(r, "bookmark", "customerBookMarkIds", "书签"));
		m.put("Search_add", this::searchAdd);
		m.put("Search_list", r -> r.page(Db.where(db.all("search"), s -> owner(r).equals(s.get("owner")))));
		m.put("Search_delete", r -> {
			db.all("search").removeIf(s -> owner(r).equals(s.get("owner")));
			return Reply.of("成功", null);
		});
		m.put("CustomerVisit_add", this::visit);
		m.put("CustomerVisit_updateLastVisit", this::visitEnd);
		m.put("CustomerVisit_list", r -> r.page(mine(r, "visit")));
		m.put("CustomerVisit_delete", r -> {
			String me = r.meId();
			db.all("visit").removeIf(v -> me.equals(v.get("customerId")));
			return Reply.of("成功", null);
		});
		m.put("Weibo_queryBindInfo", r -> {
			Reply reply = new Reply();
			for (Map<String, String> w : binds(r.meId())) {
				reply.rows.add(pick(w, "weiboType", "isBind", "weiboShareId"));
			}
			return reply;
		});
		m.put("Weibo_unbindAccount", this::unbind);
		m.put("Weibo_bindAccountByToken", this::bind);
		m.put("Gift_list", r -> r.page(mine(r, "gift")));
		m.put("Integral_order", r -> {
			addScore(r.me(), 2);
			return Reply.of("预约成功，积分+2", pair("liveVideoId", r.need("programId")));
		});
		m.put("Push_startRecord02", r -> {
			db.insert("pushRecord", "pushRecordId", "customerId", r.customer == null ? "-1" : Db.id(r.customer), "pushId",
					r.need("pushId"), "pushType", r.get("pushType"), "createTime", Db.now());
			if (r.customer != null) {
				addScore(r.customer, 1);
			}
			return Reply.of("成功", pair("liveVideoId", r.get("pushId")));
		});
		m.put("InstallRecords_addAndroid", this::install);
		m.put("Advertisement_addsClick", r -> {
			Map<String, String> ad = db.row(r, "ad", "advertisementId", "广告");
			ad.put("clickCount", String.valueOf(Db.num(ad.get("clickCount"), 0) + Math.max(1, r.num("count", 1))));
			return Reply.of("成功", null);
		});
		m.put("Feedback_add", r -> Reply.of("感谢您的反馈", pick(db.insert("feedback", "feedbackId", "customerId",
				r.customer == null ? "-1" : Db.id(r.customer), "content", r.need("content"), "contact", r.get("contact"),
				"createTime", Db.now()), "feedbackId")));
		m.put("Share_add", r -> Reply.of("分享记录成功", pick(db.insert("share", "shareId", "customerId",
				r.customer == null ? "-1" : Db.id(r.customer), "programType", r.need("programType"), "programId",
				r.need("programId"), "weiboType", r.or("weiboType", r.get("site")), "content", r.get("content"), "shareUrl",
				r.get("shareUrl"), "result", r.get("result"), "description", r.get("description"), "createTime", Db.now()),
				"shareId")));
	}

	Map<String, String> customerOf(String id) {
		return id == null || id.trim().isEmpty() || "-1".equals(id.trim()) ? null : db.byId("customer", id.trim());
	}

	/** 当前客户对该内容的收藏 id，未登录或未收藏为 -1 */
	String collectionId(Req r, String type, String id) {
		Map<String, String> c = r.customer == null ? null : Db.first(db.all("collection"), x -> Db.id(r.customer)
				.equals(x.get("customerId")) && type.equals(x.get("programType")) && id.equals(x.get("programId")));
		return c == null ? "-1" : Db.id(c);
	}

	/** 删除当前客户的记录（参数为逗号分隔的 id；也可按 alsoCol 列的值） */
	Reply delete(Req r, String table, String param, String what, String... alsoCol) {
		String me = r.meId();
		Set<String> ids = Db.split(r.need(param));
		boolean removed = db.all(table).removeIf(x -> me.equals(x.get("customerId"))
				&& (ids.contains(Db.id(x)) || alsoCol.length > 0 && ids.contains(x.get(alsoCol[0]))));
		return removed ? Reply.of("删除成功", null) : Reply.fail(what + "不存在");
	}

	private List<Map<String, String>> mine(Req r, String table) {
		String me = r.meId();
		return Db.where(db.all(table), x -> me.equals(x.get("customerId")));
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 应用保存下来用于自动登录的串：Base64("用户名:md5(密码)") */
	private static String encrypPassword(Map<String, String> c) {
		return Base64.getEncoder().encodeToString((c.get("username") + ":" + md5(c.get("password")))
				.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> pick(Map<String, String> row, String... cols) {
		Map<String, String> out = new LinkedHashMap<>();
		for (String c : cols) {
			out.put(c, row.getOrDefault(c, ""));
		}
		return out;
	}

	private static Map<String, String> pair(String k, String v) {
		Map<String, String> out = new LinkedHashMap<>();
		out.put(k, v);
		return out;
	}

	private static void addScore(Map<String, String> c, int n) {
		c.put("score", String.valueOf(Db.num(c.get("score"), 0) + n));
	}

	private static boolean validPassword(String s) {
		return s.matches("[\\x20-\\x7e]{6,16}");
	}

	private Reply signedIn(Req r, Map<String, String> c, String message) {
		r.customer = c;
		Map<String, String> out = pick(c, "customerId", "customerName", "score");
		out.put("encrypPassword", encrypPassword(c));
		return Reply.of(message, out);
	}

	private Map<String, String> byName(String name) {
		return Db.first(db.all("customer"), c -> name.equals(c.get("username")));
	}

	private Reply login(Req r) {
		String name = r.need("username");
		String password = r.need("password");
		Map<String, String> c = Db.first(db.all("customer"),
				x -> name.equals(x.get("username")) || name.equals(x.get("email")) || name.equals(x.get("mobile")));
		return c == null || !password.equals(c.get("password")) ? Reply.fail("用户名或密码错误") : signedIn(r, c, "登录成功");
	}

	private Reply verify(Req r) {
		Map<String, String> c = byName(r.need("username"));
		return c == null || !md5(c.get("password")).equalsIgnoreCase(r.need("md5KeyPassword"))
				? Reply.fail("自动登录失败，请重新登录") : signedIn(r, c, "自动登录成功");
	}

	/** 注册页（login/register.html）：username、password、可选 email、mobile */
	private Reply signUp(Req r) {
		String name = r.need("username");
		String password = r.need("password");
		if (byName(name) != null) {
			return Reply.fail("该用户名已被注册");
		}
		if (!validPassword(password)) {
			return Reply.fail("密码为6-16个数字、字母或符号");
		}
		return signedIn(r, newCustomer(name, password, name, r.get("email"), r.get("mobile")), "注册成功");
	}

	private Map<String, String> newCustomer(String username, String password, String name, String email, String mobile) {
		return db.insert("customer", "customerId", "username", username, "password", password, "customerName", name,
				"score", "100", "activeWay", "1", "sex", "1", "image", "", "gradeName", "青铜会员", "email", email,
				"mobile", mobile, "birthdayYear", "", "birthdayMonth", "", "provinceId", "", "cityId", "", "address", "");
	}

	/**
	 * 齐鲁网登录页（login/qiluLogin.html）：齐鲁网账号的 username、password。首次登录时建立关联的客户
	 * （用户名 qilu_账号），其密码随齐鲁网密码，自动登录（Customer_verifiLand）照常使用。
	 */
	private Reply qiluLogin(Req r) {
		String name = r.need("username");
		String password = r.need("password");
		Map<String, String> q = Db.first(db.all("qilu"), x -> name.equals(x.get("username")));
		if (q == null || !password.equals(q.get("password"))) {
			return Reply.fail("齐鲁网用户名或密码错误");
		}
		Map<String, String> c = customerOf(q.get("customerId"));
		if (c == null) {
			c = newCustomer("qilu_" + name, password, name, "", "");
			q.put("customerId", Db.id(c));
		}
		c.put("password", password);
		return signedIn(r, c, "登录成功");
	}

	/** 找回密码页（login/reset.html）：username、注册时的手机号码 mobile、新密码 password */
	private Reply resetPassword(Req r) {
		Map<String, String> c = byName(r.need("username"));
		if (c == null) {
			return Reply.fail("用户不存在");
		}
		if (c.get("mobile").isEmpty() || !c.get("mobile").equals(r.need("mobile"))) {
			return Reply.fail("手机号码与账号不匹配");
		}
		if (!validPassword(r.need("password"))) {
			return Reply.fail("密码为6-16个数字、字母或符号");
		}
		c.put("password", r.get("password"));
		return Reply.of("密码重置成功", null);
	}

	private Reply view(Req r) {
		Map<String, String> c = new LinkedHashMap<>(r.me());
		c.remove("password");
		Map<String, String> province = db.byId("province", c.get("provinceId"));
		Map<String, String> city = db.byId("city", c.get("cityId"));
		c.put("provinceName", province == null ? "" : province.get("name"));
		c.put("cityName", city == null ? "" : city.get("cityName"));
		c.put("collectNum", String.valueOf(mine(r, "collection").size()));
		c.put("bookMarkNum", String.valueOf(mine(r, "bookmark").size()));
		c.put("giftNum", String.valueOf(mine(r, "gift").size()));
		return Reply.of("成功", c);
	}

	private Reply update(Req r) {
		Map<String, String> c = r.me();
		if (r.p.containsKey("customerName") && r.get("customerName").isEmpty()) {
			return Reply.fail("请输入昵称");
		}
		// 空值不改（未选地区时应用送来空的 cityId）
		for (String k : DETAILS) {
			if (!r.get(k).isEmpty()) {
				c.put(k, r.get(k));
			}
		}
		return Reply.of("修改成功", pick(c, "customerName"));
	}

	private Reply updatePassword(Req r) {
		Map<String, String> c = r.me();
		if (!r.need("oldPassword").equals(c.get("password"))) {
			return Reply.fail("原密码错误");
		}
		if (!validPassword(r.need("password"))) {
			return Reply.fail("密码为6-16个数字、字母或符号");
		}
		c.put("password", r.get("password"));
		Map<String, String> out = pick(c, "customerId");
		out.put("encrypPassword", encrypPassword(c));
		return Reply.of("密码修改成功", out);
	}

	private Reply collect(Req r) {
		String me = r.meId();
		String id = r.need("programId");
		Map<String, String> item = db.item(r.need("programType"), id);
		if (item == null) {
			return Reply.fail("收藏的内容不存在");
		}
		String type = item.getOrDefault("contentType", r.get("programType"));
		String had = collectionId(r, type, id);
		if (!"-1".equals(had)) {
			return Reply.of("已收藏", pair("customerCollectionId", had));
		}
		return Reply.of("收藏成功", pick(db.insert("collection", "customerCollectionId", "customerId", me, "programType", type,
				"programId", id, "createTime", Db.now()), "customerCollectionId"));
	}

	/** 收藏列表：直播频道按点播的字段名（videoId/audioId…）给出，programType 为内容类型 */
	private Reply collections(Req r, String kind, String types) {
		Set<String> wanted = Db.split(types);
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> c : mine(r, "collection")) {
			Map<String, String> item = wanted.contains(c.get("programType")) ? db.item(c.get("programType"), c.get("programId")) : null;
			if (item == null) {
				continue;
			}
			Map<String, String> row = new LinkedHashMap<>(item);
			if (item.containsKey("rtsp")) {
				row.put(kind + "Id", Db.id(item));
				row.put(kind + "Name", item.get("programName"));
				row.put(kind + "Img", item.get("flagImg"));
				row.put(kind + "Url", item.get("rtsp"));
			}
			row.put("programType", c.get("programType"));
			row.put("customerCollectionId", Db.id(c));
			rows.add(row);
		}
		return r.page(rows);
	}

	private Reply comment(Req r) {
		Map<String, String> me = r.me();
		String content = r.get("content");
		if (content.isEmpty()) {
			return Reply.fail("请输入评论内容");
		}
		String type = r.need("programType");
		String id = r.need("programId");
		if (Db.tableOf(type) != null && db.item(type, id) == null) {
			return Reply.fail("评论的内容不存在");
		}
		return Reply.of("评论成功", db.insert("comment", "customerCommitId", "programType", type, "programId", id, "customerId",
				Db.id(me), "customerName", me.get("customerName"), "gradeName", me.get("gradeName"), "sex", me.get("sex"),
				"content", content, "createTime", Db.now(), "type", "0"));
	}

	private Reply bookmarks(Req r) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> m : mine(r, "bookmark")) {
			Map<String, String> row = new LinkedHashMap<>(m);
			Map<String, String> book = db.byId("book", m.get("bookId"));
			Map<String, String> ch = Db.first(db.all("chapter"),
					x -> x.get("bookId").equals(m.get("bookId")) && x.get("chapterIndex").equals(m.get("chapterIndex")));
			row.put("bookName", book == null ? "" : book.get("bookName"));
			row.put("belongType", book == null ? "" : book.get("belongType"));
			row.put("chapterName", ch == null ? "" : ch.get("chapterName"));
			rows.add(row);
		}
		return r.page(rows);
	}

	/** 阅读页加书签：bookId、chapterIndex、position、offSet、contentName */
	private Reply bookmark(Req r) {
		String me = r.meId();
		Map<String, String> book = db.row(r, "book", "bookId", "图书");
		return Reply.of("添加书签成功", pick(db.insert("bookmark", "customerBookMarkId", "customerId", me, "bookId", Db.id(book),
				"chapterIndex", r.need("chapterIndex"), "position", r.or("position", "0"), "offSet", r.or("offSet", "0"),
				"contentName", r.get("contentName"), "createTime", Db.now()), "customerBookMarkId"));
	}

	/** 搜索历史属于登录的客户，未登录时属于 virtualId */
	private static String owner(Req r) {
		return r.customer != null ? Db.id(r.customer) : "v:" + r.or("virtualId", "guest");
	}

	private Reply searchAdd(Req r) {
		String content = r.need("content");
		db.all("search").removeIf(s -> owner(r).equals(s.get("owner")) && content.equals(s.get("content")));
		db.insert("search", "customerSearchId", "owner", owner(r), "content", content, "createTime", Db.now(), "type", "0");
		return Reply.of("成功", null);
	}

	/** 播放地址：直播 m3u8/rtsp，点播 videoUrl，音频 audioUrl；登录时记录访问 */
	private Reply visit(Req r) {
		String type = r.need("visitType");
		String id = r.need("visitValue");
		Map<String, String> item = db.item(type, id);
		if (item == null) {
			return Reply.fail("访问的内容不存在");
		}
		Map<String, String> out = pair("visitType", type);
		out.put("visitValue", id);
		for (String k : new String[] { "m3u8", "rtsp", "videoUrl", "audioUrl" }) {
			if (item.containsKey(k)) {
				out.put(k, item.get(k));
			}
		}
		String name = "";
		for (String k : new String[] { "programName", "subjectName", "microblogName", "bookName", "audioName", "videoName" }) {
			name = item.getOrDefault(k, name);
		}
		out.put("programName", name);
		if (r.customer != null) {
			db.insert("visit", "customerVisitId", "customerId", Db.id(r.customer), "visitType", type, "visitValue", id,
					"programName", name, "createTime", Db.now(), "beginTime", Db.now(), "endTime", "");
		}
		return Reply.of("成功", out);
	}

	private Reply visitEnd(Req r) {
		String type = r.need("contentType");
		String id = r.need("programId");
		Map<String, String> v = r.customer == null ? null : Db.first(mine(r, "visit"),
				x -> type.equals(x.get("visitType")) && id.equals(x.get("visitValue")));
		if (v != null) {
			v.put("endTime", Db.now());
		}
		return Reply.of("成功", null);
	}

	/** 客户的新浪、腾讯、人人绑定信息（没有则建未绑定的记录） */
	private List<Map<String, String>> binds(String me) {
		List<Map<String, String>> out = new ArrayList<>();
		for (String type : new String[] { "sina", "tencent", "renren" }) {
			Map<String, String> w = Db.first(db.all("weibo"), x -> me.equals(x.get("customerId")) && type.equals(x.get("weiboType")));
			out.add(w != null ? w : db.insert("weibo", "weiboShareId", "customerId", me, "weiboType", type, "isBind", "false",
					"accessToken", "", "refreshToken", "", "expiresin", ""));
		}
		return out;
	}

	private Reply unbind(Req r) {
		String me = r.meId();
		Map<String, String> w = Db.first(db.all("weibo"), x -> me.equals(x.get("customerId")) && r.need("weiboShareId").equals(Db.id(x)));
		if (w == null) {
			return Reply.fail("绑定信息不存在");
		}
		w.put("isBind", "false");
		w.put("accessToken", "");
		w.put("refreshToken", "");
		return Reply.of("解除绑定成功", pick(w, "weiboType", "isBind", "weiboShareId"));
	}

	private Reply bind(Req r) {
		String type = r.need("weiboType");
		Map<String, String> w = Db.first(binds(r.meId()), x -> type.equals(x.get("weiboType")));
		if (w == null) {
			return Reply.fail("不支持的微博类型：" + type);
		}
		w.put("isBind", "true");
		w.put("accessToken", r.need("accessToken"));
		w.put("refreshToken", r.get("refreshToken"));
		w.put("expiresin", r.get("expiresin"));
		return Reply.of("绑定成功", pick(w, "weiboType", "isBind", "weiboShareId"));
	}

	/** 最新版本（安装包地址取自请求的 Host，任何端口都可下载）和开机画面广告 */
	private Reply install(Req r) {
		Map<String, String> v = db.all("version").get(0);
		Map<String, String> out = pick(v, "appname", "apkname", "apkdescribe");
		out.put("apkUrl", "http://" + r.host + "/update/" + v.get("apkname"));
		out.putAll(pick(v, "verCode", "verName"));
		Map<String, String> ad = Db.first(Db.match(db.all("ad"), "positions", r.or("position", "start-start")), x -> true);
		out.put("advertisementId", ad == null ? "0" : Db.id(ad));
		out.put("advertisementUrl", ad == null ? "" : ad.get("targetUrl"));
		db.insert("install", "installRecordId", "customerId", r.customer == null ? "-1" : Db.id(r.customer), "model",
				r.get("model"), "loginCount", r.get("loginCount"), "description", r.get("description"), "createTime", Db.now());
		return Reply.of("成功", out);
	}
}
