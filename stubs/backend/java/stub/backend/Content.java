// Stand-in for the Torreren backend server (…/ajax/DealRequest.do): the content operations — categories,
// live channels and their programme guide (dates relative to today), reservations, TV/net video, radio and
// music, books and their chapters, microblogs, subjects, announcements, ads and hot words.
package stub.backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Function;

final class Content {
	private final Db db;
	private final Account account;

	Content(Db db, Account account) {
		this.db = db;
		this.account = account;
		// 栏目/专辑的最新一期；点播节目的按月分组标志与月份（歌曲的 sonTypeString 缺省为专辑名）；频道有无节目单
		for (Map<String, String> prog : db.all("programme")) {
			boolean video = "video".equals(prog.get("parentCode"));
			Map<String, String> last = db.all(video ? "video" : "audio").stream()
					.filter(r -> Db.id(prog).equals(r.get(video ? "program" : "sonType")))
					.max(Db.by("playTime")).orElse(null);
			prog.put("programId", last == null ? "" : Db.id(last));
			prog.put("programName", last == null ? "" : last.get(video ? "videoName" : "audioName"));
			prog.put("playTime", last == null ? "" : last.get("playTime"));
		}
		for (String table : new String[] { "video", "audio" }) {
			for (Map<String, String> row : db.all(table)) {
				Map<String, String> prog = db.byId("programme", row.get("video".equals(table) ? "program" : "sonType"));
				row.put("isMounth", prog == null ? "0" : prog.get("isMounth"));
				row.put("mounth", row.get("playTime").length() < 7 ? row.get("playTime") : row.get("playTime").substring(0, 7));
				row.put("programType", row.get("contentType"));
				if ("audio".equals(table) && prog != null && row.get("sonTypeString").isEmpty()) {
					row.put("sonTypeString", prog.get("itemsName"));
				}
			}
		}
		for (Map<String, String> live : db.all("live")) {
			live.put("showBroadcast", guide(Db.id(live)).isEmpty() ? "0" : "1");
		}
	}

	void register(Map<String, Function<Req, Reply>> m) {
		m.put("ProgramType_list", r -> r.page(Db.match(db.all("category"), "parentCode", r.need("parentCode"))));
		m.put("ProgramType_videoProgramTypelist", r -> list(r, programmes("video"), "channelId", "channelId", "liveVideoId", "liveVideoId"));
		m.put("ProgramType_audioProgramTypelist", r -> list(r, programmes("audio"), "channelId", "channelId"));
		m.put("ProgramType_musicList02", r -> list(r, programmes(r.or("parentCode", "music"))));
		m.put("LiveVideo_list", this::lives);
		m.put("LiveVideo_liveAudioList", this::lives);
		m.put("LiveVideo_view", r -> view(r, "live", "liveVideoId", "频道"));
		m.put("Broadcast_list", this::broadcasts);
		m.put("Tip_add", this::tipAdd);
		// 节目单按预约 id 取消，我的预约（MyOrderFragment）按节目 id（broadcastProgramRealationId）取消
		m.put("Tip_delete", r -> account.delete(r, "tip", "customeTipIds", "预约", "programId"));
		Function<Req, Reply> videos = r -> list(r, db.all("video"), "program", "program", "programId", "program",
				"contentType", "contentType", "recommendType", "recommend", "demandPeriod", "mounth");
		m.put("Video_list", videos);
		m.put("Video_netWorkList", videos);
		m.put("Video_queryDetailListByTime", videos);
		m.put("Video_view", r -> view(r, "video", "videoId", "视频"));
		m.put("Video_timeList", r -> months(r, "video", "program"));
		m.put("Video_searchList", r -> r.page(out(r, Db.search(db.all("video"), r.need("content"), "videoName", "programName"))));
		m.put("Video_subjectVideoList", r -> subjectItems(r, "video"));
		Function<Req, Reply> audios = r -> list(r, db.all("audio"), "sonType", "sonType", "programType", "contentType",
				"recommendType", "recommend", "demandPeriod", "mounth");
		m.put("Audio_list", audios);
		m.put("Audio_musicRecomList02", audios);
		m.put("Audio_programList", audios);
		m.put("Audio_queryDetailListByTime", audios);
		m.put("Audio_view", r -> view(r, "audio", "audioId", "音频"));
		m.put("Audio_musicView12", this::musicView);
		m.put("Audio_timeList", r -> months(r, "audio", "sonType"));
		m.put("Audio_searchList", r -> r.page(out(r, Db.search(db.all("audio"), r.need("content"), "audioName", "sonTypeString", "singer"))));
		m.put("Audio_subjectAudioList", r -> subjectItems(r, "audio"));
		Function<Req, Reply> books = r -> list(r, db.all("book"), "belongType", "belongType", "recommendType", "recommend");
		m.put("Book_list", books);
		m.put("Book_hotList", books);
		m.put("Book_view", r -> view(r, "book", "bookId", "图书"));
		m.put("Book_searchList", r -> r.page(out(r, Db.search(db.all("book"), r.need("content"), "bookName", "author", "subtitle"))));
		m.put("Book_subjectBookList", r -> subjectItems(r, "book"));
		m.put("Book_chapter", this::chapter);
		Function<Req, Reply> microblogs = r -> list(r, db.all("microblog"), "channelId", "microblogType", "recommendType", "recommend");
		m.put("Microblogging_recommendList", microblogs);
		m.put("Microblogging_list", microblogs);
		m.put("Microblogging_view", r -> view(r, "microblog", "microblogId", "微博"));
		m.put("Microblogging_lastList", r -> r.page(out(r, Db.where(sameChannel(r), x -> !Db.id(x).equals(r.get("microblogId"))))));
		m.put("Microblogging_viewNext", this::nextAndPrevious);
		m.put("Microblogging_subjectMicroblogList02", r -> subjectItems(r, "microblog"));
		m.put("Subject_list", r -> list(r, db.all("subject"), "subjectType", "subjectTypeName", "recommendType", "recommend"));
		m.put("Subject_view", r -> view(r, "subject", "subjectId", "专题"));
		m.put("Announcement_queryNewAnnouncementList", r -> r.page(db.all("announcement")));
		m.put("Advertisement_list", r -> r.page(Db.match(db.all("ad"), "positions", r.get("position"))));
		m.put("Hot_list", r -> r.page(db.all("hot")));
		m.put("PushInfor_list", r -> r.page(db.all("push")));
	}

	/** 按“参数名, 列名”成对过滤后分页 */
	private Reply list(Req r, List<Map<String, String>> rows, String... paramCol) {
		for (int i = 0; i < paramCol.length; i += 2) {
			rows = Db.match(rows, paramCol[i + 1], r.get(paramCol[i]));
		}
		return r.page(out(r, rows));
	}

	private List<Map<String, String>> programmes(String parentCode) {
		return Db.match(db.all("programme"), "parentCode", parentCode);
	}

	/** 回复用的副本：当前客户的收藏 id（-1 未收藏），直播频道的正在/下一个节目 */
	private List<Map<String, String>> out(Req r, List<Map<String, String>> rows) {
		List<Map<String, String>> res = new ArrayList<>();
		for (Map<String, String> row : rows) {
			Map<String, String> c = new LinkedHashMap<>(row);
			if (row.containsKey("contentType")) {
				c.put("customerCollectionId", account.collectionId(r, row.get("contentType"), Db.id(row)));
			}
			if (row.containsKey("rtsp")) {
				List<Map<String, String>> g = guide(Db.id(row));
				int now = current(g, LocalTime.now());
				c.put("nowBroadcast", now >= 0 ? g.get(now).get("programName") : "");
				c.put("nextBroadcast", g.isEmpty() ? "" : g.get((now + 1) % g.size()).get("programName"));
			}
			res.add(c);
		}
		return res;
	}

	private Reply view(Req r, String table, String param, String what) {
		return Reply.of("成功", out(r, List.of(db.row(r, table, param, what))).get(0));
	}

	private Reply lives(Req r) {
		List<Map<String, String>> rows = db.all("live");
		if (!r.get("recommendType").isEmpty()) {
			rows = Db.match(rows, "recommend", r.get("recommendType"));
		} else if (!"recommend".equals(r.get("programType"))) {
			rows = Db.match(rows, "contentType", r.get("programType"));
		}
		return list(r, rows, "liveVideoType", "liveVideoType");
	}

	/** 频道的一日节目单模板，按开始时间排序 */
	private List<Map<String, String>> guide(String liveVideoId) {
		List<Map<String, String>> g = new ArrayList<>(Db.match(db.all("guide"), "liveVideoId", liveVideoId));
		g.sort(Db.by("liveTime"));
		return g;
	}

	/** 正在播出的一条（开始时间不晚于现在的最后一条），没有则 -1 */
	private static int current(List<Map<String, String>> g, LocalTime now) {
		int cur = -1;
		for (int i = 0; i < g.size(); i++) {
			if (!LocalTime.parse(g.get(i).get("liveTime")).isAfter(now)) {
				cur = i;
			}
		}
		return cur;
	}

	/** 节目单：dayTime（yyyy-MM-dd，宽松：05-32 即 06-01）当天，缺省为今天；节目 id = 纪元日 * 10000 + 模板 id；
	 * 频道的 guideDays 不空时只有今天起这么多天有节目单 */
	private Reply broadcasts(Req r) {
		Map<String, String> live = db.row(r, "live", "liveVideoId", "频道");
		LocalDate day = LocalDate.now();
		if (!r.get("dayTime").isEmpty()) {
			String[] ymd = r.get("dayTime").split("-");
			try {
				day = LocalDate.of(Integer.parseInt(ymd[0].trim()), 1, 1).plusMonths(Integer.parseInt(ymd[1].trim()) - 1)
						.plusDays(Integer.parseInt(ymd[2].trim()) - 1);
			} catch (RuntimeException e) {
				throw new Req.Fail("日期格式错误：" + r.get("dayTime"));
			}
		}
		LocalDateTime now = LocalDateTime.now();
		List<Map<String, String>> g = guide(Db.id(live));
		if (!live.get("guideDays").isEmpty() && !day.isBefore(now.toLocalDate().plusDays(Db.num(live.get("guideDays"), 0)))) {
			g = new ArrayList<>(); // 节目单只提前发布 guideDays 天（含今天）
		}
		int cur = day.equals(now.toLocalDate()) ? current(g, now.toLocalTime()) : -2;
		Reply reply = new Reply();
		for (int i = 0; i < g.size(); i++) {
			Map<String, String> e = g.get(i);
			String id = String.valueOf(day.toEpochDay() * 10000 + Db.num(Db.id(e), 0));
			Map<String, String> tip = tip(r, id);
			boolean future = LocalDateTime.of(day, LocalTime.parse(e.get("liveTime"))).isAfter(now);
			Map<String, String> row = new LinkedHashMap<>();
			row.put("broadcastProgramRealationId", id);
			row.put("liveVideoId", Db.id(live));
			row.put("liveVideoName", live.get("programName"));
			row.put("playTime", day.toString());
			row.put("liveTime", e.get("liveTime"));
			row.put("programName", e.get("programName"));
			row.put("isNowBroadcast", String.valueOf(i == cur));
			row.put("isNextBroadcast", String.valueOf(i == cur + 1));
			row.put("isCanTip", String.valueOf(future && tip == null));
			row.put("isTip", String.valueOf(tip != null));
			row.put("customeTipId", tip == null ? "0" : Db.id(tip));
			row.put("tipLimit", "10");
			reply.rows.add(row);
		}
		return reply;
	}

	private Map<String, String> tip(Req r, String programId) {
		return r.customer == null ? null : Db.first(db.all("tip"),
				t -> Db.id(r.customer).equals(t.get("customerId")) && programId.equals(t.get("programId")));
	}

	/** 预约节目单中尚未开始的一条 */
	private Reply tipAdd(Req r) {
		String me = r.meId();
		String id = r.need("programId");
		long n = Db.num(id, -1);
		Map<String, String> e = n > 0 ? db.byId("guide", String.valueOf(n % 10000)) : null;
		if (e == null) {
			return Reply.fail("节目不存在");
		}
		LocalDateTime start = LocalDateTime.of(LocalDate.ofEpochDay(n / 10000), LocalTime.parse(e.get("liveTime")));
		if (!start.isAfter(LocalDateTime.now())) {
			return Reply.fail("节目已经开始，不能预约");
		}
		Map<String, String> live = db.byId("live", e.get("liveVideoId"));
		Map<String, String> tip = tip(r, id);
		if (tip == null) {
			tip = db.insert("tip", "customeTipId", "customerId", me, "programType", r.or("programType", live.get("contentType")),
					"programId", id, "programName", e.get("programName"), "liveVideoId", Db.id(live), "liveVideoName",
					live.get("programName"), "liveTime", e.get("liveTime"), "tipTime", start.format(Db.TIME),
					"beforeLimit", "10", "createTime", Db.now());
		}
		return Reply.of("预约成功", tip);
	}

	/** 按月分组的栏目（isMounth 1）的月份，新的在前；其余栏目为空列表 */
	private Reply months(Req r, String table, String col) {
		Map<String, String> prog = db.row(r, "programme", "programId", "栏目");
		Reply reply = new Reply();
		if ("1".equals(prog.get("isMounth"))) {
			TreeSet<String> months = new TreeSet<>(Comparator.reverseOrder());
			for (Map<String, String> row : Db.match(db.all(table), col, Db.id(prog))) {
				months.add(row.get("mounth"));
			}
			for (String month : months) {
				Map<String, String> row = new LinkedHashMap<>();
				row.put("playTime", month);
				reply.rows.add(row);
			}
		}
		return reply;
	}

	private Reply subjectItems(Req r, String table) {
		Map<String, String> subject = db.row(r, "subject", "subjectId", "专题");
		List<Map<String, String>> refs = new ArrayList<>(Db.match(db.all("subjectItem"), "subjectId", Db.id(subject)));
		refs.sort(Db.by("orders"));
		List<Map<String, String>> items = new ArrayList<>();
		for (Map<String, String> ref : refs) {
			Map<String, String> item = db.byId(table, ref.get("contentId"));
			if (item != null) {
				items.add(item);
			}
		}
		return r.page(out(r, items));
	}

	/** 专辑的第一首歌 */
	private Reply musicView(Req r) {
		Map<String, String> album = db.row(r, "programme", "programTypeId", "专辑");
		Map<String, String> first = Db.match(db.all("audio"), "sonType", Db.id(album)).stream().min(Db.by("audioId")).orElse(null);
		return first == null ? Reply.fail("专辑中还没有歌曲") : Reply.of("成功", out(r, List.of(first)).get(0));
	}

	/** 阅读页的章节：带 chapterIndex 给出该章正文，否则给出目录 */
	private Reply chapter(Req r) {
		Map<String, String> book = db.row(r, "book", "bookId", "图书");
		List<Map<String, String>> chapters = Db.match(db.all("chapter"), "bookId", Db.id(book));
		Reply reply = new Reply();
		reply.total = chapters.size();
		for (Map<String, String> ch : chapters) {
			if (r.get("chapterIndex").isEmpty() || r.get("chapterIndex").equals(ch.get("chapterIndex"))) {
				Map<String, String> row = new LinkedHashMap<>(ch);
				row.put("bookName", book.get("bookName"));
				row.put("chapterCount", String.valueOf(chapters.size()));
				if (r.get("chapterIndex").isEmpty()) {
					row.remove("content");
				}
				reply.rows.add(row);
			}
		}
		return reply.rows.isEmpty() ? Reply.fail("章节不存在") : reply;
	}

	/** 同一分类（channelId，缺省为该微博的分类）的微博，新的在前 */
	private List<Map<String, String>> sameChannel(Req r) {
		Map<String, String> mb = db.byId("microblog", r.get("microblogId"));
		List<Map<String, String>> rows = new ArrayList<>(Db.match(db.all("microblog"), "microblogType",
				r.or("channelId", mb == null ? "" : mb.get("microblogType"))));
		rows.sort(Db.by("createTime").reversed());
		return rows;
	}

	/** 恰好两条：[0] 下一条（更早的），[1] 上一条（更新的）；没有的给空对象 */
	private Reply nextAndPrevious(Req r) {
		Map<String, String> mb = db.row(r, "microblog", "microblogId", "微博");
		List<Map<String, String>> rows = sameChannel(r);
		int i = rows.indexOf(mb);
		if (i < 0) {
			return Reply.fail("微博不在该分类中");
		}
		Reply reply = new Reply();
		reply.rows.add(i + 1 < rows.size() ? out(r, List.of(rows.get(i + 1))).get(0) : new LinkedHashMap<>());
		reply.rows.add(i > 0 ? out(r, List.of(rows.get(i - 1))).get(0) : new LinkedHashMap<>());
		return reply;
	}
}
