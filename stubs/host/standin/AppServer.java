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
	/**
	 * All changes stay in memory on this copy of the seed and server.json is never written back,
	 * so a restart undoes every order, binding, withdrawal and login.
	 */
	private final JSONObject db;
	private final Set<String> online = new HashSet<>();
	private final Map<String, Integer> noticesSeen = new HashMap<>();
	/** 每台设备（PhoneCode）上次登录成功时发给它的 Key */
	private final Map<String, String> deviceKeys = new HashMap<>();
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
					// Any image path gets a placeholder: one solid 120×120 colour picked from the
					// path's hash, so the same path always gives the same image.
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
		// The pay page only shows the order found by its number; nothing on it takes a payment or
		// changes CaseStatus.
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
		// These numbers are unique only within one run, because seq starts again at 0 on each
		// start.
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
		on("user/Register", this::register);
		on("user/renewal", this::renewal);
		on("user/updatepassword", this::updatePassword);
		on("Version/LatestVersion", r -> ok(new JSONObject(db.getJSONObject("LatestVersion").toString())
				.put("URL", base + db.getJSONObject("LatestVersion").optString("URL")), ""));
		on("order/ServerTime", r -> mine(r, db.getInt("ServerHour")));
		on("HuaBei/PayCountries", r -> countries(r, "HuaBei"));
		on("Order/PayCountries", r -> countries(r, "Card"));
		on("Earning/AllCountries", r -> countries(r, null));
		on("HuaBei/Points", r -> mine(r, db.getJSONArray("Points")));
		on("HuaBei/Channels", r -> mine(r, strings(all("Channels", o -> true), "Name")));
		on("Huabei/PayMethods", r -> mine(r, db.getJSONArray("PayMethods")));
		on("BankCard/Cards", r -> mine(r, db.getJSONArray("Banks")));
		on("user/BindBluetooth", this::bindBluetooth);
		on("user/UnbindBluetooth", this::unbindBluetooth);
		on("user/BindPaymentAccountForCard", r -> bind(r, "BankCard", r.get("IssuingBank")));
		on("user/BindPaymentAccountForAlipay", r -> bind(r, "Alipay", "支付宝"));
		on("BankCard/Verify", this::bankVerify);
		on("User/AddUserDetails", this::addUserDetails);
		on("order/Orders", this::orders);
		on("Order/CancelOrder", this::cancelOrder);
		on("Order/PushOrder", this::pushOrder);
		on("Order/Invoice", this::invoice);
		on("order/PayOrder", r -> cardOrder(r, r.get("RmbMoney"), r.get("RateMoney"), r.get("PayText")));
		on("Order/NewPayOrder", r -> cardOrder(r, r.get("Amount"), null, r.get("KaHao")));
		on("HuaBei/NewOrder", this::huabeiOrder);
		on("HuaBei/SubmitOrder", this::submitOrder);
		on("HuaBei/Amount", r -> ok(amounts(me(r)), ""));
		on("HuaBei/Withdraw", this::withdraw);
		on("Earning/Withdraw", this::withdraw);
		on("Earning/WithdrawAmount", this::withdrawAmount);
		on("Earning/WithdrawHistory", r -> page(all("Withdrawals", w -> w.optString("WithdrawUser").equals(me(r).optString("UserName"))), r));
		on("Earning/All", r -> transactions(r, null));
		on("Earning/Income", r -> transactions(r, "收入"));
		on("Earning/Outcome", r -> transactions(r, "支出"));
		on("Message/All", r -> messages(r, false));
		on("Message/New", r -> messages(r, true));
		on("Complaints/New", this::complain);
		on("Complaints/All", r -> ok(list(all("Complaints", c -> c.optString("UserName").equals(me(r).optString("UserName"))),
				"Subject", "Body", "AddTime", "Results", "FinishTime"), ""));
		on("Agent/Users", r -> ok(list(all("Users", u -> u.optString("UserReferee").equals(agent(r).optString("UserName"))),
				"UserName", "UserPhone", "UserRegTime", "UserType", "Status"), ""));
		on("Agent/Withdraws", r -> ok(list(all("Withdrawals", w -> isSub(agent(r), w.optString("WithdrawUser"))),
				"CaseNumber", "WithdrawUser", "Amount", "AddTime", "Status"), ""));
		on("Agent/WithdrawDetails", r -> ok(pick(subWithdrawal(r), "CaseNumber", "Amount", "Bank", "CardNumber", "CardOwner"), ""));
		on("Agent/PayWithdraw", this::payWithdraw);
		on("Agent/UserCodes", r -> ok(list(codes(agent(r), "user", false), "Id", "CodeNumber", "BuyTime", "Status", "CodeUsedBy", "CodeUsedTime"), ""));
		on("Agent/AgentCodes", r -> ok(list(codes(agent(r), "agent", false), "Id", "CodeNumber", "BuyTime", "Status", "CodeUsedBy", "CodeUsedTime"), ""));
		on("Agent/AvailableUserCodes", r -> ok(join(strings(codes(agent(r), "user", true), "CodeNumber")), ""));
		on("Agent/AvailableAgentCodes", r -> ok(join(strings(codes(agent(r), "agent", true), "CodeNumber")), ""));
		on("Agent/AllocateCodes", this::allocateCodes);
		on("Agent/Rates", r -> ok(rates(sub(agent(r), r.get("Member"))), ""));
		on("Agent/SetRates", this::setRates);
	}

	private JSONObject login(Req r) throws JSONException {
		JSONObject u = find("Users", "UserName", r.get("UserName"));
		String pw = r.get("Password");
		if (u == null || !(u.optString("Password").equals(undes(deviceKeys.get(r.get("PhoneCode")), pw))
				|| u.optString("Password").equals(undes(u.optString("Key"), pw))
				|| u.optString("Password").equals(undes("", pw)))) {
			throw fail("用户名或密码错误");
		}
		LocalDate end = LocalDate.parse(u.optString("UserEndTime").substring(0, 10));
		if (end.isBefore(LocalDate.now())) {
			throw fail("您的账户已于" + end + "到期，请续费后再登录");
		}
		online.add(u.optString("UserName"));
		deviceKeys.put(r.get("PhoneCode"), u.optString("Key"));
		JSONObject body = pick(u, USER_INFO);
		body.put("RemainDays", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), end)));
		return ok(body, u.optString("LoginMsg"));
	}

	private JSONObject register(Req r) {
		if (find("Users", "UserName", r.get("username")) != null) {
			throw fail("用户名已存在");
		}
		if (all("Users", u -> "代理".equals(u.optString("UserType")) && u.optString("ExtendCode").equals(r.get("extendcode"))).isEmpty()) {
			throw fail("推广码不存在");
		}
		// 激活码是付费密钥：一律拒绝
		throw fail("激活码无效，注册失败");
	}

	private JSONObject renewal(Req r) {
		JSONObject u = find("Users", "UserName", r.get("UserName"));
		if (u == null || !u.optString("UserPhone").equals(r.get("Telephone"))) {
			throw fail("用户名或手机号不正确");
		}
		// 续费码是付费密钥：一律拒绝
		throw fail("续费码无效，续费失败");
	}

	private JSONObject updatePassword(Req r) throws JSONException {
		JSONObject u = find("Users", "UserName", r.get("UserName"));
		if (u == null || !u.optString("UserPhone").equals(r.get("Telephone"))) {
			throw fail("用户名或手机号不正确");
		}
		if (!u.optString("Password").equals(r.get("OldPassword"))) {
			throw fail("旧密码不正确");
		}
		u.put("Password", r.get("NewPassword"));
		return ok(null, "密码修改成功");
	}

	/** 已登录用户才能取的数据 */
	JSONObject mine(Req r, Object body) {
		me(r);
		return ok(body, "");
	}

	private JSONObject countries(Req r, String flag) throws JSONException {
		return mine(r, list(all("Countries", c -> flag == null || c.optBoolean(flag)), "CountryId", "CountryName", "ExchangeRate",
				"Currency", "CountryImage", "StartTime", "EndTime", "MinimumAmount", "MaximumAmount", "Shanghu", "Comments",
				"RateType"));
	}

	private JSONObject bindBluetooth(Req r) throws JSONException {
		JSONObject u = me(r);
		if (r.get("BluetoothNumber").isEmpty() || r.get("BluetoothMAC").isEmpty()) {
			throw fail("读卡器信息不完整");
		}
		u.put("BluetoothNumber", r.get("BluetoothNumber")).put("BluetoothMac", r.get("BluetoothMAC"));
		return ok(null, "绑定成功");
	}

	private JSONObject unbindBluetooth(Req r) throws JSONException {
		JSONObject u = me(r);
		if (u.optString("BluetoothNumber").isEmpty()) {
			throw fail("未绑定读卡器");
		}
		u.put("BluetoothNumber", "").put("BluetoothMac", "");
		return ok(null, "解绑成功");
	}

	/** 绑定收款账户（银行卡或支付宝），下次登录时随用户信息返回 */
	private JSONObject bind(Req r, String method, String bank) throws JSONException {
		JSONObject u = me(r);
		if (r.get("CardName").isEmpty() || r.get("CardNumber").isEmpty() || bank.isEmpty()) {
			throw fail("请填写完整的收款账户信息");
		}
		u.put("PaymentMethod", method).put("IssuingBank", bank).put("CardName", r.get("CardName"))
				.put("CardNumber", r.get("CardNumber"));
		for (String k : new String[] { "SubsidiaryBank", "Province", "City" }) {
			u.put(k, r.get(k));
		}
		return ok(null, "绑定成功");
	}

	private JSONObject bankVerify(Req r) {
		JSONObject u = me(r);
		if (!u.optString("Id").equalsIgnoreCase(r.get("Id")) || !u.optString("UserPhone").equals(r.get("Telephone"))) {
			throw fail("身份证号或手机号与账户不符");
		}
		if (r.get("CardName").isEmpty() || !r.get("CardNumber").matches("\\d{9,19}")) {
			throw fail("持卡人或银行卡号不正确");
		}
		return ok(null, "验证通过");
	}

	/** 实名认证：保存支付宝账号与身份证照片，状态改为审核中 */
	private JSONObject addUserDetails(Req r) throws JSONException {
		JSONObject u = me(r);
		if (r.get("AlipayAccount").isEmpty()) {
			throw fail("请填写支付宝账号");
		}
		if (r.files.isEmpty()) {
			throw fail("请上传身份证照片");
		}
		u.put("AlipayAccount", r.get("AlipayAccount")).put("IdPhotos", new JSONArray(r.files.values()))
				.put("RealNameStatus", "审核中");
		return ok(null, "资料已提交，等待审核");
	}

	/** App 读的订单字段（ShowOrder） */
	JSONObject showOrder(JSONObject o) throws JSONException {
		JSONObject c = find("Countries", "CountryId", o.optString("CountryId"));
		return pick(o, "CaseNumber", "CardNumber", "CardName", "FaKaHang", "RmbMoney", "RateMoney", "CaseTime", "CaseStatus")
				.put("Country", c == null ? "" : c.optString("CountryName"))
				.put("CountryImage", c == null ? "" : c.optString("CountryImage"));
	}

	private JSONObject orders(Req r) throws JSONException {
		String name = me(r).optString("UserName");
		// 筛选“待处理”即待银行处理的订单
		String status = "待处理".equals(r.get("Status")) ? "待银行处理" : r.get("Status");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : all("Orders", o -> o.optString("UserName").equals(name)
				&& (status.isEmpty() || status.equals(o.optString("CaseStatus"))))) {
			rows.add(showOrder(o));
		}
		return page(rows, r);
	}

	JSONObject myOrder(Req r) {
		JSONObject u = me(r);
		JSONObject o = find("Orders", "CaseNumber", r.get("CaseNumber"));
		if (o == null || !o.optString("UserName").equals(u.optString("UserName"))) {
			throw fail("订单不存在");
		}
		return o;
	}

	private JSONObject cancelOrder(Req r) throws JSONException {
		JSONObject o = myOrder(r);
		if (!"待银行处理".equals(o.optString("CaseStatus"))) {
			throw fail("订单" + o.optString("CaseStatus") + "，不能撤单");
		}
		o.put("CaseStatus", "交易失败");
		return ok(null, "撤单成功");
	}

	private JSONObject pushOrder(Req r) {
		JSONObject o = myOrder(r);
		if (!"待银行处理".equals(o.optString("CaseStatus"))) {
			throw fail("订单" + o.optString("CaseStatus") + "，无需催单");
		}
		return ok(null, "已催单，订单" + o.optString("CaseNumber") + "将尽快处理");
	}

	private JSONObject invoice(Req r) throws JSONException {
		JSONObject o = myOrder(r);
		if (!"交易成功".equals(o.optString("CaseStatus"))) {
			throw fail("订单尚未完成，暂无凭证");
		}
		return ok(new JSONObject().put("URL", "Images/" + o.optString("CaseNumber") + ".png"), "");
	}

	/** 新订单：待银行处理，排在列表最前 */
	JSONObject newOrder(JSONObject u, String no, JSONObject c, double rmb, String rate, String card, String name,
			String bank) throws JSONException {
		if (rmb <= 0) {
			throw fail("金额不正确");
		}
		JSONObject o = new JSONObject().put("UserName", u.optString("UserName")).put("CaseNumber", no)
				.put("CardNumber", card).put("CardName", name).put("FaKaHang", bank)
				.put("CountryId", c.optString("CountryId")).put("RmbMoney", money(rmb))
				.put("RateMoney", rate != null ? rate : money(rmb * num(c.optString("ExchangeRate"))))
				.put("CaseTime", now()).put("CaseStatus", "待银行处理");
		insert("Orders", o);
		return o;
	}

	/** 刷卡订单（payOrder / newPayOrder） */
	private JSONObject cardOrder(Req r, String rmb, String rate, String card) throws JSONException {
		JSONObject u = me(r);
		JSONObject c = country(r.get("CountryId"));
		if (!c.optBoolean("Card")) {
			throw fail(c.optString("CountryName") + "暂不支持刷卡付款");
		}
		JSONObject o = newOrder(u, newNo("PO"), c, num(rmb), rate, card, r.get("CardName"), r.get("FaKaHang"));
		return ok(pick(o, "CaseNumber", "RmbMoney", "RateMoney", "CaseStatus"), "下单成功");
	}

	/** 花呗收款订单：通道决定返回哪种支付地址 */
	private JSONObject huabeiOrder(Req r) throws JSONException {
		JSONObject u = me(r);
		if (!"通过".equals(u.optString("Status"))) {
			throw fail("未审核完成的账户暂不能花呗支付");
		}
		JSONObject c = country(r.get("CountryId"));
		double fen = num(r.get("RmbMoney"));
		if (!c.optBoolean("HuaBei") || fen < c.optInt("MinimumAmount") || fen > c.optInt("MaximumAmount")) {
			throw fail("金额要在" + c.optInt("MinimumAmount") + "～" + c.optInt("MaximumAmount") + "之间");
		}
		if (!db.getJSONArray("Points").toString().contains("\"" + r.get("OrderPoint") + "\"")) {
			throw fail("服务费不正确");
		}
		JSONObject ch = find("Channels", "Name", r.get("Channel"));
		if (ch == null) {
			throw fail("通道不存在");
		}
		JSONObject o = newOrder(u, newNo("HB"), c, fen / 100, null, r.get("PayAccount"), r.get("PayUser"), "花呗");
		String no = o.optString("CaseNumber");
		JSONObject body = new JSONObject().put("orderNo", no).put("amount", o.optString("RmbMoney"))
				.put("subject", "花呗收款").put("body", "服务费" + r.get("OrderPoint") + "% " + ch.optString("Name"));
		String kind = ch.optString("Url");
		body.put(kind, base + "/Pay/" + kind + "/" + no + ("PayUrl".equals(kind) ? ".png" : ""));
		return ok(body, "");
	}

	private JSONObject submitOrder(Req r) throws JSONException {
		JSONObject u = me(r);
		JSONObject c = country(r.get("CountryId"));
		if (r.files.isEmpty()) {
			throw fail("请上传付款凭证");
		}
		JSONObject o = newOrder(u, newNo("HB"), c, num(r.get("RmbMoney")), r.get("RateMoney"), r.get("PayAccount"),
				r.get("PayUser"), "花呗");
		o.put("File", r.files.values().iterator().next());
		return ok(pick(o, "CaseNumber", "RmbMoney", "RateMoney", "CaseStatus"), "提交成功");
	}

	/** 余额：可提现，未处理的提现，合计 */
	JSONObject amounts(JSONObject u) throws JSONException {
		double unpaid = 0;
		for (JSONObject w : all("Withdrawals", w -> w.optString("WithdrawUser").equals(u.optString("UserName"))
				&& !"已处理".equals(w.optString("Status")))) {
			unpaid += num(w.optString("Amount"));
		}
		double avail = u.optDouble("AvailableAmount", 0);
		return new JSONObject().put("TotalAmount", money(avail + unpaid)).put("TotalUnpaiedAmount", money(unpaid))
				.put("AvailableAmount", money(avail));
	}

	/** 提现：从可提现余额转入一笔未处理的提现，并记一笔支出 */
	private JSONObject withdraw(Req r) throws JSONException {
		JSONObject u = me(r);
		double amount = num(r.get("AmailableAmount"));
		double avail = u.optDouble("AvailableAmount", 0);
		if (amount <= 0) {
			throw fail("提现金额不正确");
		}
		if (amount > avail + 0.005) {
			throw fail("可提现余额不足");
		}
		if (r.get("Bank").isEmpty() || r.get("CardNumber").isEmpty() || r.get("CardOwner").isEmpty()) {
			throw fail("请先绑定收款账户");
		}
		u.put("AvailableAmount", Math.round((avail - amount) * 100) / 100.0);
		String no = newNo("TX");
		insert("Withdrawals", new JSONObject().put("CardType", r.get("CardType")).put("Bank", r.get("Bank"))
				.put("CardNumber", r.get("CardNumber")).put("CardOwner", r.get("CardOwner")).put("UserPhone", r.get("UserPhone"))
				.put("CaseNumber", no).put("WithdrawUser", u.optString("UserName")).put("Amount", money(amount))
				.put("Status", "未处理").put("AddTime", now()).put("FinishTime", ""));
		insert("Transactions", new JSONObject().put("UserName", u.optString("UserName")).put("CaseNumber", no)
				.put("CaseTime", now()).put("Type", "支出").put("CaseUser", u.optString("UserName"))
				.put("Amount", "-" + money(amount)).put("Desc", "提现").put("IsWithdraw", "已提现").put("WithdrawTime", "")
				.put("CountryId", ""));
		return ok(null, "提现申请已提交");
	}

	/** 各国家的消费与佣金（Rebate） */
	private JSONObject withdrawAmount(Req r) throws JSONException {
		JSONObject u = me(r);
		JSONObject sums = amounts(u);
		double rate = num(userRates(u).optString(0));
		double paid = 0;
		for (JSONObject w : all("Withdrawals", w -> w.optString("WithdrawUser").equals(u.optString("UserName"))
				&& "已处理".equals(w.optString("Status")))) {
			paid += num(w.optString("Amount"));
		}
		JSONArray body = new JSONArray();
		for (JSONObject c : all("Countries", c -> true)) {
			double spent = 0;
			for (JSONObject o : all("Orders", o -> o.optString("UserName").equals(u.optString("UserName"))
					&& o.optString("CountryId").equals(c.optString("CountryId")) && "交易成功".equals(o.optString("CaseStatus")))) {
				spent += num(o.optString("RmbMoney"));
			}
			if (spent > 0) {
				body.put(new JSONObject(sums.toString()).put("CountryId", c.optInt("CountryId"))
						.put("Country", c.optString("CountryName")).put("TotalConsumption", money(spent))
						.put("Rate", userRates(u).optString(0)).put("AvailableCommission", money(spent * rate / 100))
						.put("WithdrawFee", userRates(u).optString(2)).put("TotalWithdraw", money(paid)));
			}
		}
		return ok(body, "");
	}

	private JSONObject transactions(Req r, String type) throws JSONException {
		String name = me(r).optString("UserName");
		String country = r.get("CountryId");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject t : all("Transactions", t -> t.optString("UserName").equals(name)
				&& (type == null || type.equals(t.optString("Type")))
				&& (country.isEmpty() || country.equals(t.optString("CountryId"))))) {
			rows.add(pick(t, "CaseNumber", "CaseTime", "Type", "CaseUser", "Amount", "Desc", "IsWithdraw", "WithdrawTime"));
		}
		return page(rows, r);
	}

	/** 公告：All 为全部，New 为此前未取过的；两者都记下已读 */
	private JSONObject messages(Req r, boolean onlyNew) throws JSONException {
		String name = me(r).optString("UserName");
		List<JSONObject> notices = all("Notices", n -> true);
		int seen = onlyNew ? noticesSeen.getOrDefault(name, 0) : 0;
		noticesSeen.put(name, notices.size());
		return ok(list(notices.subList(0, notices.size() - seen), "PublishUserName", "Subject", "Body", "PublishTime"), "");
	}

	private JSONObject complain(Req r) throws JSONException {
		JSONObject u = me(r);
		if (r.get("Subject").isEmpty() || r.get("Body").isEmpty()) {
			throw fail("标题和投诉内容不能为空");
		}
		insert("Complaints", new JSONObject().put("UserName", u.optString("UserName")).put("Subject", r.get("Subject"))
				.put("Body", r.get("Body")).put("AddTime", now()).put("Results", "").put("FinishTime", ""));
		return ok(null, "投诉成功");
	}

	JSONObject subWithdrawal(Req r) {
		JSONObject a = agent(r);
		JSONObject w = find("Withdrawals", "CaseNumber", r.get("CaseNumber"));
		if (w == null || !isSub(a, w.optString("WithdrawUser"))) {
			throw fail("提现记录不存在");
		}
		return w;
	}

	private JSONObject payWithdraw(Req r) throws JSONException {
		JSONObject w = subWithdrawal(r);
		if ("已处理".equals(w.optString("Status"))) {
			throw fail("该提现已处理");
		}
		w.put("Status", "已处理").put("FinishTime", now());
		return ok(null, "处理成功");
	}

	List<JSONObject> codes(JSONObject agent, String kind, boolean available) {
		return all("Codes", c -> c.optString("Owner").equals(agent.optString("UserName")) && kind.equals(c.optString("Kind"))
				&& (!available || "未使用".equals(c.optString("Status"))));
	}

	/** 下拨激活码：从代理名下移到下级用户名下 */
	private JSONObject allocateCodes(Req r) throws JSONException {
		JSONObject a = agent(r);
		JSONObject to = sub(a, r.get("ToUser"));
		List<JSONObject> moving = new ArrayList<>();
		for (String code : r.get("Codes").split(",")) {
			if (!code.trim().isEmpty()) {
				JSONObject c = find("Codes", "CodeNumber", code.trim());
				if (c == null || !c.optString("Owner").equals(a.optString("UserName")) || !"未使用".equals(c.optString("Status"))) {
					throw fail("激活码不可用：" + code.trim());
				}
				moving.add(c);
			}
		}
		if (moving.isEmpty()) {
			throw fail("请选择激活码");
		}
		for (JSONObject c : moving) {
			c.put("Owner", to.optString("UserName")).put("BuyTime", now()).put("UnpaidAmount", r.get("UnpaidAmount"));
		}
		return ok(null, "下拨成功");
	}

	JSONArray userRates(JSONObject u) {
		JSONArray a = u.optJSONArray("Rates");
		return a != null ? a : db.optJSONArray("DefaultRates");
	}

	/** 费率：每项 Name、Rate、Unit，顺序即 SetRates 的 Rates 顺序 */
	JSONArray rates(JSONObject u) throws JSONException {
		JSONArray names = db.getJSONArray("RateNames");
		JSONArray body = new JSONArray();
		for (int i = 0; i < names.length(); i++) {
			body.put(new JSONObject(names.getJSONObject(i).toString()).put("Rate", userRates(u).optString(i)));
		}
		return body;
	}

	/** 设置费率（逗号分隔，一项一个值）；未审核的用户随之审核通过 */
	private JSONObject setRates(Req r) throws JSONException {
		JSONObject u = sub(agent(r), r.get("Member"));
		JSONArray values = new JSONArray();
		for (String v : r.get("Rates").split(",")) {
			if (!v.trim().isEmpty()) {
				if (!v.trim().matches("\\d+(\\.\\d+)?")) {
					throw fail("费率格式不正确：" + v.trim());
				}
				values.put(v.trim());
			}
		}
		if (values.length() != db.getJSONArray("RateNames").length()) {
			throw fail("费率个数不正确");
		}
		u.put("Rates", values);
		if (!"通过".equals(u.optString("Status"))) {
			u.put("Status", "通过");
			return ok(null, "审核通过，费率已设置");
		}
		return ok(null, "费率已设置");
	}

	static JSONArray list(List<JSONObject> rows, String... keys) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject o : rows) {
			a.put(pick(o, keys));
		}
		return a;
	}

	static String join(JSONArray a) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.optString(i));
		}
		return String.join(",", l);
	}
}
