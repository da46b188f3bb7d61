// Stand-in for the Torreren backend server's database (behind …/ajax/DealRequest.do): one table per
// tab-separated file in the data directory, header line = field names = reply element names.
package stub.backend;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Db {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final File dir;
	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	private final Map<String, Long> lastIds = new HashMap<>();

	Db(File dir) throws IOException {
		this.dir = dir;
		File[] files = dir.listFiles((d, n) -> n.endsWith(".tsv"));
		if (files == null) {
			throw new FileNotFoundException(dir.getAbsolutePath() + " (backend data directory)");
		}
		for (File f : files) {
			List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
			String[] head = lines.get(0).split("\t");
			List<Map<String, String>> rows = new ArrayList<>();
			for (String line : lines.subList(1, lines.size())) {
				if (line.isEmpty()) {
					continue;
				}
				String[] cells = line.split("\t", -1);
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < head.length; i++) {
					row.put(head[i], i < cells.length ? cells[i].replace("\\n", "\n") : "");
				}
				rows.add(row);
			}
			tables.put(f.getName().substring(0, f.getName().length() - 4), rows);
		}
	}

	/** 表的全部行（不存在则建空表，用于运行时新增的记录） */
	List<Map<String, String>> all(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** 按第一列（主键）取行 */
	Map<String, String> byId(String table, String id) {
		return first(all(table), r -> id(r).equals(id));
	}

	/** 按请求参数（主键值）取行：缺参数或不存在时以 code 200 回复 */
	Map<String, String> row(Req r, String table, String param, String what) {
		Map<String, String> row = byId(table, r.need(param));
		if (row == null) {
			throw new Req.Fail(what + "不存在");
		}
		return row;
	}

	/** 新记录插在最前面（同一时间的记录保持“新的在前”），主键取历史最大值加一 */
	Map<String, String> insert(String table, String idCol, Object... pairs) {
		long max = lastIds.getOrDefault(table, 0L);
		for (Map<String, String> r : all(table)) {
			max = Math.max(max, num(r.get(idCol), 0));
		}
		lastIds.put(table, max + 1);
		Map<String, String> row = new LinkedHashMap<>();
		row.put(idCol, String.valueOf(max + 1));
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		all(table).add(0, row);
		return row;
	}

	/** 内容类型（programType/visitType/contentType 的取值）所在的表 */
	static String tableOf(String type) {
		switch (type == null ? "" : type) {
		case "liveVideo": case "liveAudio": return "live";
		case "video": case "netVideo": return "video";
		case "audio": case "music": return "audio";
		case "book": return "book";
		case "microblog": return "microblog";
		case "subject": return "subject";
		default: return null;
		}
	}

	Map<String, String> item(String type, String id) {
		String table = tableOf(type);
		return table == null ? null : byId(table, id);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String id(Map<String, String> row) {
		return row.values().iterator().next();
	}

	static long num(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static Set<String> split(String s) {
		return new HashSet<>(Arrays.asList(s.split(",")));
	}

	static <T> T first(List<T> rows, Predicate<T> p) {
		for (T r : rows) {
			if (p.test(r)) {
				return r;
			}
		}
		return null;
	}

	static List<Map<String, String>> where(List<Map<String, String>> rows, Predicate<Map<String, String>> p) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : rows) {
			if (p.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	/** 列值与参数值（都可是逗号分隔的多个值）有交集；参数为空则不过滤 */
	static List<Map<String, String>> match(List<Map<String, String>> rows, String col, String value) {
		if (value == null || value.isEmpty()) {
			return rows;
		}
		Set<String> wanted = split(value);
		return where(rows, r -> r.get(col) != null && !java.util.Collections.disjoint(split(r.get(col)), wanted));
	}

	/** 任一列包含关键字（搜索） */
	static List<Map<String, String>> search(List<Map<String, String>> rows, String word, String... cols) {
		return where(rows, r -> {
			for (String c : cols) {
				if (r.getOrDefault(c, "").toLowerCase().contains(word.toLowerCase())) {
					return true;
				}
			}
			return false;
		});
	}

	/** 数字按数值比较，其余按字符串比较 */
	static int compare(String a, String b) {
		a = a == null ? "" : a;
		b = b == null ? "" : b;
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	static Comparator<Map<String, String>> by(String col) {
		return (x, y) -> compare(x.get(col), y.get(col));
	}
}
