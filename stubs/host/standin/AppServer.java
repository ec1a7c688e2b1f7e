/*
 * Stand-in for the app's server: the HuabeiShouyinApi that GetDataHelper posts to, which can't be had here.
 * A small in-memory HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver, org.json), seeded from
 * stubs/data/server.json. It answers every endpoint GetDataHelper names from its own state
 * ({"Success","ResponseMsg","Body"}, HasNextPage on paged lists; Success 2 when UserName is not logged in),
 * and serves plain placeholder PNGs for the images the app loads and a small page for the pay URLs.
 * Licence: every registration activation code and every renewal code is refused; an account past its
 * end date is refused at login.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AppServer {

	static final String SEED = "stubs/data/server.json";
	static final String API = "/huabeishouyinapi/api/";
	static final int PAGE = 10;
	/** 登录返回给 App 的用户字段（UserInfo） */
	static final String[] USER_INFO = { "Id", "UserName", "UserPhone", "UserReferee", "UserRegTime", "UserEndTime",
			"UserXufeiMoney", "BluetoothNumber", "BluetoothMac", "Status", "Key", "UserType", "ExtendCode",
			"IssuingBank", "CardName", "CardNumber", "PaymentMethod", "RealNameStatus" };

	/** 一次请求：表单字段与上传的文件（字段名 → 文件名） */
	static class Req {
		final Map<String, String> f = new HashMap<>();
		final Map<String, String> files = new HashMap<>();

		String get(String k) {
			String v = f.get(k);
			return v == null ? "" : v.trim();
		}
	}

	interface Api {
		JSONObject call(Req r) throws Exception;
	}

	/** 非成功的应答，抛出即作答 */
	static class Answer extends RuntimeException {
		final JSONObject json;

		Answer(JSONObject json) {
			this.json = json;
		}
	}

	private final HttpServer http;
	private final String base;
	private final JSONObject db;
	private final Set<String> online = new HashSet<>();
	private final Map<String, Integer> noticesSeen = new HashMap<>();
	private final Map<String, Api> api = new HashMap<>();
	private int seq;

	/** 以种子数据新建状态，在系统属性 huabei.server 的端口上监听 127.0.0.1 */
	public static AppServer start() {
		try {
			URI uri = URI.create(System.getProperty("huabei.server", "http://127.0.0.1:18361"));
			return new AppServer(uri.getPort() < 0 ? 80 : uri.getPort());
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 单独运行：mvn -q test-compile exec:java -Dexec.mainClass=standin.AppServer -Dexec.classpathScope=test */
	public static void main(String[] args) {
		AppServer s = start();
		System.out.println("AppServer listening on " + s.base + " (Ctrl-C to stop)");
	}

	public void stop() {
		http.stop(0);
	}

	private AppServer(int port) throws IOException, JSONException {
		db = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
		base = "http://127.0.0.1:" + port;
		routes();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
			Req r = parse(ex);
			synchronized (this) {
				if (path.matches(".*\\.(png|jpg|jpeg|gif)")) {
					type = "image/png";
					out = png(path.hashCode());
				} else if (path.startsWith("/pay/")) {
					type = "text/html; charset=utf-8";
					out = payPage(path.substring(path.lastIndexOf('/') + 1)).getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith(API) && api.containsKey(path.substring(API.length()))) {
					JSONObject answer;
					try {
						answer = api.get(path.substring(API.length())).call(r);
					} catch (Answer a) {
						answer = a.json;
					}
					out = answer.toString().getBytes(StandardCharsets.UTF_8);
				} else {
					code = 404;
					out = "{}".getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** 查询串、application/x-www-form-urlencoded 或 multipart/form-data（文本字段与文件名） */
	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!ct.startsWith("multipart/")) {
			form(r, new String(body, StandardCharsets.ISO_8859_1));
			return r;
		}
		String boundary = ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		// ISO-8859-1 keeps every byte as one char, so the parts can be cut as text and decoded after
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4).replaceAll("\r\n$", "");
			String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				r.files.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") + " (" + value.length() + " bytes)");
			} else {
				r.f.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return r;
	}

	private static void form(Req r, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			r.f.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** 纯色 PNG 占位图，颜色随路径而定 */
	static byte[] png(int seed) throws IOException {
		int w = 120, h = 120;
		byte[] raw = new byte[h * (w * 3 + 1)];
		byte[] rgb = { (byte) (0x40 + (seed & 0x7f)), (byte) (0x40 + (seed >> 8 & 0x7f)), (byte) (0x40 + (seed >> 16 & 0x7f)) };
		for (int i = 0; i < raw.length; i++) {
			int x = i % (w * 3 + 1);
			raw[i] = x == 0 ? 0 : rgb[(x - 1) % 3];
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length];
		byte[] idat = Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(o, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(o, "IDAT", idat);
		chunk(o, "IEND", new byte[0]);
		return bo.toByteArray();
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}

	/** ChargeUrl / AliPayUrl / BarcodePayUrl 指向的支付页 */
	private String payPage(String orderNo) {
		JSONObject o = find("Orders", "CaseNumber", orderNo.toUpperCase(Locale.ROOT));
		String text = o == null ? "<p>订单不存在</p>"
				: "<p>订单号：" + o.optString("CaseNumber") + "</p><p>金额：" + o.optString("RmbMoney") + " 元</p><p>状态："
						+ o.optString("CaseStatus") + "</p>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>花呗支付</title></head><body><h3>花呗支付</h3>"
				+ text + "</body></html>";
	}

	// ---------------------------------------------------------------- state helpers

	static JSONObject env(int success, String msg, Object body) {
		JSONObject j = new JSONObject();
		try {
			j.put("Success", success).put("ResponseMsg", msg == null ? "" : msg);
			if (body != null) {
				j.put("Body", body);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return j;
	}

	static JSONObject ok(Object body, String msg) {
		return env(1, msg, body);
	}

	static Answer fail(String msg) {
		return new Answer(env(0, msg, null));
	}

	/** 分页：每页 10 条，Page 从 0 开始 */
	static JSONObject page(List<JSONObject> rows, Req r) throws JSONException {
		int from = Math.max(0, (int) num(r.get("Page"))) * PAGE;
		JSONArray body = new JSONArray();
		for (int i = from; i < rows.size() && i < from + PAGE; i++) {
			body.put(rows.get(i));
		}
		return ok(body, "").put("HasNextPage", from + PAGE < rows.size());
	}

	List<JSONObject> all(String table, Predicate<JSONObject> p) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray a = db.optJSONArray(table);
		for (int i = 0; a != null && i < a.length(); i++) {
			if (p.test(a.optJSONObject(i))) {
				list.add(a.optJSONObject(i));
			}
		}
		return list;
	}

	JSONObject find(String table, String key, String value) {
		List<JSONObject> l = all(table, o -> o.optString(key).equals(value));
		return l.isEmpty() ? null : l.get(0);
	}

	/** 新记录排在最前 */
	void insert(String table, JSONObject row) throws JSONException {
		JSONArray a = db.getJSONArray(table);
		for (int i = a.length(); i > 0; i--) {
			a.put(i, a.get(i - 1));
		}
		a.put(0, row);
	}

	/** 只挑出指定字段 */
	static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject j = new JSONObject();
		for (String k : keys) {
			j.put(k, o.opt(k) == null ? "" : o.opt(k));
		}
		return j;
	}

	static JSONArray strings(List<JSONObject> rows, String key) {
		JSONArray a = new JSONArray();
		rows.forEach(o -> a.put(o.optString(key)));
		return a;
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	String newNo(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format("%03d", ++seq);
	}

	/** 已登录的用户，否则 Success 2 */
	JSONObject me(Req r) {
		String name = r.get("UserName");
		if (!online.contains(name)) {
			throw new Answer(env(2, "请先登录", null));
		}
		return find("Users", "UserName", name);
	}

	JSONObject agent(Req r) {
		JSONObject u = me(r);
		if (!"代理".equals(u.optString("UserType"))) {
			throw fail("您不是代理，无此权限");
		}
		return u;
	}

	/** 代理名下的用户 */
	JSONObject sub(JSONObject agent, String name) {
		JSONObject u = find("Users", "UserName", name);
		if (u == null || !agent.optString("UserName").equals(u.optString("UserReferee"))) {
			throw fail("不是您的下级用户");
		}
		return u;
	}

	boolean isSub(JSONObject agent, String name) {
		JSONObject u = find("Users", "UserName", name);
		return u != null && agent.optString("UserName").equals(u.optString("UserReferee"));
	}

	JSONObject country(String id) {
		JSONObject c = find("Countries", "CountryId", id);
		if (c == null) {
			throw fail("不支持该国家或地区");
		}
		return c;
	}

	/** DES/CBC/PKCS5Padding 解密，密钥与向量为 key 的 UTF-8 字节补 0 或截为 8 位；失败为 null */
	static String undes(String key, String base64) {
		try {
			byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
					new IvParameterSpec(k));
			return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- endpoints

	private void on(String path, Api a) {
		api.put(path.toLowerCase(Locale.ROOT), a);
	}

	private void routes() {
		on("user/login2", this::login);
	}

	private JSONObject login(Req r) throws JSONException {
		JSONObject u = find("Users", "UserName", r.get("UserName"));
		String pw = r.get("Password");
		if (u == null || !(u.optString("Password").equals(undes(u.optString("Key"), pw))
				|| u.optString("Password").equals(undes("", pw)))) {
			throw fail("用户名或密码错误");
		}
		LocalDate end = LocalDate.parse(u.optString("UserEndTime").substring(0, 10));
		if (end.isBefore(LocalDate.now())) {
			throw fail("您的账户已于" + end + "到期，请续费后再登录");
		}
		online.add(u.optString("UserName"));
		JSONObject body = pick(u, USER_INFO);
		body.put("RemainDays", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), end)));
		return ok(body, u.optString("LoginMsg"));
	}
}
