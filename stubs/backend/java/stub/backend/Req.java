// Stand-in for the Torreren backend server (…/ajax/DealRequest.do): one request — its form parameters,
// the customer it comes from, paging and sorting of the rows it asks for.
package stub.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {
	final Map<String, String> p;
	final String host;
	/** 请求所属的客户（customerId 参数；-1 或空为未登录），登录/注册成功后改为该客户 */
	Map<String, String> customer;

	Req(Map<String, String> p, String host, Map<String, String> customer) {
		this.p = p;
		this.host = host;
		this.customer = customer;
	}

	String get(String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	String or(String k, String def) {
		return get(k).isEmpty() ? def : get(k);
	}

	int num(String k, int def) {
		return (int) Db.num(get(k), def);
	}

	/** 必填参数 */
	String need(String k) {
		if (get(k).isEmpty()) {
			throw new Fail("缺少参数" + k);
		}
		return get(k);
	}

	/** 需要登录的请求 */
	Map<String, String> me() {
		if (customer == null) {
			throw new Fail("请先登录");
		}
		return customer;
	}

	String meId() {
		return Db.id(me());
	}

	/** 排序（sort/dir，列名不区分大小写）、分页（beginNum/step），totalCount 为全部匹配行数 */
	Reply page(List<Map<String, String>> rows) {
		rows = new ArrayList<>(rows);
		String sort = get("sort");
		if (!sort.isEmpty() && !rows.isEmpty()) {
			for (String col : rows.get(0).keySet()) {
				if (col.equalsIgnoreCase(sort)) {
					Comparator<Map<String, String>> c = Db.by(col);
					rows.sort("desc".equalsIgnoreCase(get("dir")) ? c.reversed() : c);
					break;
				}
			}
		}
		int begin = Math.max(0, num("beginNum", 0));
		int step = num("step", 0);
		int end = step > 0 ? Math.min(rows.size(), begin + step) : rows.size();
		Reply reply = new Reply();
		reply.total = rows.size();
		for (int i = begin; i < end; i++) {
			Map<String, String> row = new LinkedHashMap<>(rows.get(i));
			row.put("rank", String.valueOf(i + 1));
			reply.rows.add(row);
		}
		return reply;
	}

	/** 失败回复（code 200 + 提示） */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String message) {
			super(message);
		}
	}
}
