// Stand-in for the Torreren backend server (…/ajax/DealRequest.do): answers the form POSTs of the app
// (operation in the parameter "cls") with the XML replies netutils.HandXml reads, computed from the data
// files in stubs/backend/data and an in-memory state (collections, comments, reservations, …). On the same
// port it also serves the update package (/update/<apkname>) and a Renren sign-in stand-in
// (/oauth/authorize, /oauth/token) for weibo.RenrenShouQuanActivity.
// Run: java -cp <classes> stub.backend.BackendServer 8089 [dataDir]
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public final class BackendServer {
	private final HttpServer server;
	private final Db db;
	private final Account account;
	private final Map<String, Function<Req, Reply>> handlers = new HashMap<>();
	/** 人人网授权码 → client_id */
	private final Map<String, String> codes = new HashMap<>();
	private boolean verbose;

	private BackendServer(int port, File dataDir) throws IOException {
		db = new Db(dataDir);
		account = new Account(db);
		account.register(handlers);
		new Content(db, account).register(handlers);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** 在 port 端口（0 = 任一空闲端口）启动，数据取自工作目录下的 stubs/backend/data */
	public static BackendServer start(int port) {
		return start(port, new File("stubs/backend/data"));
	}

	public static BackendServer start(int port, File dataDir) {
		try {
			return new BackendServer(port, dataDir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
				new File(args.length > 1 ? args[1] : "stubs/backend/data"));
		s.verbose = true;
		System.out.println("Torreren backend stand-in: http://127.0.0.1:" + s.getPort() + "/ajax/DealRequest.do");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "127.0.0.1:" + getPort() : host;
			if (path.endsWith("/DealRequest.do")) {
				send(ex, 200, "text/xml; charset=UTF-8", deal(p, host).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/update/")) {
				Map<String, String> v = Db.first(db.all("version"), r -> path.equals("/update/" + r.get("apkname")));
				if (v == null) {
					send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/vnd.android.package-archive",
							Files.readAllBytes(new File(db.dir, v.get("apkFile")).toPath()));
				}
			} else if (path.equals("/oauth/authorize")) {
				authorize(ex, p);
			} else if (path.equals("/oauth/token")) {
				token(ex, p);
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String deal(Map<String, String> p, String host) {
		Req r = new Req(p, host, account.customerOf(p.get("customerId")));
		String cls = r.get("cls");
		Function<Req, Reply> h = handlers.get(cls);
		Reply reply;
		try {
			reply = cls.isEmpty() ? Reply.fail("缺少参数cls") : h == null ? Reply.fail("不支持的请求：" + cls) : h.apply(r);
		} catch (Req.Fail e) {
			reply = Reply.fail(e.getMessage());
		}
		String platformRecordId;
		String virtualId;
		if (r.customer != null) {
			platformRecordId = String.valueOf(1000 + Db.num(Db.id(r.customer), 0));
			virtualId = "V" + Db.id(r.customer);
		} else {
			platformRecordId = String.valueOf(Db.num(r.get("platformRecordId"), 0));
			virtualId = r.or("virtualId", "guest");
		}
		if (verbose) {
			Map<String, String> shown = new LinkedHashMap<>(p);
			shown.replaceAll((k, v) -> k.toLowerCase().contains("password") ? "***" : v);
			System.out.println(cls + " " + shown + " -> " + reply.code + " " + reply.message + " (" + reply.rows.size() + ")");
		}
		return reply.xml(platformRecordId, virtualId);
	}

	/** 人人网授权页：带 allow=1 时带着授权码跳回 redirect_uri（授权码放在最后，应用取 "code=" 之后的全部） */
	private void authorize(HttpExchange ex, Map<String, String> p) throws IOException {
		String redirect = p.getOrDefault("redirect_uri", "");
		if (redirect.isEmpty()) {
			send(ex, 400, "text/plain; charset=UTF-8", "missing redirect_uri".getBytes(StandardCharsets.UTF_8));
		} else if ("1".equals(p.get("allow"))) {
			String code = UUID.randomUUID().toString().replace("-", "");
			codes.put(code, p.getOrDefault("client_id", ""));
			ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
			send(ex, 302, "text/plain; charset=UTF-8", new byte[0]);
		} else {
			String allow = "/oauth/authorize?client_id=" + enc(p.getOrDefault("client_id", "")) + "&redirect_uri=" + enc(redirect)
					+ "&response_type=code&allow=1";
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>人人网授权</title></head><body>"
					+ "<h3>Torreren 请求访问你的人人网账号</h3><p>授权后可以把节目分享到人人网。</p>"
					+ "<a id=\"allow\" href=\"" + allow.replace("&", "&amp;") + "\">授权</a></body></html>";
			send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 用授权码换访问令牌（JSON） */
	private void token(HttpExchange ex, Map<String, String> p) throws IOException {
		String json;
		int status = 200;
		if (!"authorization_code".equals(p.get("grant_type"))) {
			status = 400;
			json = "{\"error\":\"unsupported_grant_type\",\"error_description\":\"only authorization_code\"}";
		} else if (codes.remove(p.getOrDefault("code", "")) == null) {
			status = 400;
			json = "{\"error\":\"invalid_grant\",\"error_description\":\"invalid or used code\"}";
		} else {
			json = "{\"access_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":2592000,\"refresh_token\":\""
					+ UUID.randomUUID() + "\",\"scope\":\"publish_feed read_user_album\"}";
		}
		send(ex, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** 查询串与表单体（UTF-8）的参数 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// 应用内的网页（file://）也能读取回复
		ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
