// Stand-in for the Torreren backend server (…/ajax/DealRequest.do): a reply in the XML that the app's
// netutils.HandXml reads (<r><rtn>code, message, totalCount, platformRecordId, virtualId</rtn><list><obj>…).
package stub.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Reply {
	int code = 100;
	String message = "成功";
	int total = -1;
	final List<Map<String, String>> rows = new ArrayList<>();

	static Reply of(String message, Map<String, String> row) {
		Reply r = new Reply();
		r.message = message;
		if (row != null) {
			r.rows.add(row);
		}
		return r;
	}

	static Reply fail(String message) {
		Reply r = new Reply();
		r.code = 200;
		r.message = message;
		return r;
	}

	/** code 在 message 之前，标签之间没有空白；成功时带回 platformRecordId 和 virtualId */
	String xml(String platformRecordId, String virtualId) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><r><rtn>");
		tag(sb, "code", String.valueOf(code));
		tag(sb, "message", message);
		if (code == 100) {
			tag(sb, "totalCount", String.valueOf(total < 0 ? rows.size() : total));
			tag(sb, "platformRecordId", platformRecordId);
			tag(sb, "virtualId", virtualId);
		}
		sb.append("</rtn><list>");
		for (Map<String, String> row : rows) {
			sb.append("<obj>");
			for (Map.Entry<String, String> e : row.entrySet()) {
				tag(sb, e.getKey(), e.getValue());
			}
			sb.append("</obj>");
		}
		return sb.append("</list></r>").toString();
	}

	private static void tag(StringBuilder sb, String name, String text) {
		sb.append('<').append(name).append('>');
		for (char c : (text == null ? "" : text).toCharArray()) {
			if (c == '&') {
				sb.append("&amp;");
			} else if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else if (c >= 0x20 || c == '\n' || c == '\r' || c == '\t') {
				sb.append(c);
			}
		}
		sb.append("</").append(name).append('>');
	}
}
