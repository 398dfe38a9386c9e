/*
 * Stand-in server for the tests and the start (see stubs/README.md): store gateway, wireless API
 * and usage counter, from data.json. Sign-in and billing are plain stand-ins; billing answers unpaid.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: StubServer
 * @Description: 替身服务器：127.0.0.1 的空闲端口，数据来自 data.json，评论、点赞、订单、会话只在内存中
 */
public class StubServer {

	/** 系统属性：应用使用的服务器地址，如 http://127.0.0.1:8080 */
	public static final String SETTING = "bookstore.server";

	static final String CTYPE_JSON = "application/json;charset=UTF-8";
	static final String CTYPE_BOOK = "application/x-msdownload;charset=UTF-8";

	final JSONObject data;
	final Map<Long, JSONObject> books = new LinkedHashMap<Long, JSONObject>();
	final Map<Long, JSONObject> categories = new LinkedHashMap<Long, JSONObject>();
	final Map<Long, JSONObject> presses = new LinkedHashMap<Long, JSONObject>();
	/** topSession -> nick */
	final Map<String, String> sessions = new HashMap<String, String>();
	/** 登录令牌 token -> nick，自动登录只认这里的令牌 */
	final Map<String, String> tokens = new HashMap<String, String>();
	/** nick + "/" + itemId，只有 setBought 会写入 */
	final Set<String> bought = new HashSet<String>();
	final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** 下载票据 ticket -> "itemId/trial" 或 "itemId/full" */
	final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> fileCache = new ConcurrentHashMap<String, byte[]>();
	private int usageReports;

	private final HttpServer http;
	private final ExecutorService pool;
	private final Gateway gateway;
	private final Wireless wireless;

	private StubServer() throws Exception {
		InputStream in = StubServer.class.getResourceAsStream("/server/data.json");
		data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		index(data.getJSONArray("books"), books);
		index(data.getJSONArray("categories"), categories);
		index(data.getJSONArray("presses"), presses);
		gateway = new Gateway(this);
		wireless = new Wireless(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	/** 启动替身服务器，并把系统属性 bookstore.server 设为它的地址 */
	public static StubServer start() throws Exception {
		StubServer server = new StubServer();
		server.http.start();
		System.setProperty(SETTING, server.url());
		return server;
	}

	/** 如 http://127.0.0.1:PORT */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** 停止服务器；系统属性仍指向它时一并清除 */
	public void stop() {
		if (url().equals(System.getProperty(SETTING))) {
			System.clearProperty(SETTING);
		}
		http.stop(0);
		pool.shutdownNow();
	}

	/** 测试用：设置 user（nick）是否已购买 itemId */
	public synchronized void setBought(String user, String itemId, boolean isBought) {
		if (isBought) {
			bought.add(user + "/" + itemId);
		} else {
			bought.remove(user + "/" + itemId);
		}
	}

	/** 测试用：像登录那样给用户发一个登录令牌（自动登录认它），未知用户返回 null */
	public synchronized String issueToken(String nick) {
		if (user(nick) == null) {
			return null;
		}
		String token = newId();
		tokens.put(token, nick);
		return token;
	}

	/** 收到的使用统计（每日报告）次数 */
	public synchronized int usageReports() {
		return usageReports;
	}

	/** 测试用：关闭一笔等待付款的订单 */
	public synchronized void closeOrder(String orderId) throws Exception {
		for (JSONObject o : orders) {
			if (o.optString("order_id").equals(orderId) && o.optString("pay_status").equals("wait_pay")) {
				o.put("pay_status", "trade_close");
			}
		}
	}

	/** 已记录的订单数 */
	public synchronized int orderCount() {
		return orders.size();
	}

	// ##################### HTTP #####################

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			if (path.equals("/router/rest")) {
				String res;
				synchronized (this) {
					res = gateway.call(p);
				}
				send(ex, 200, CTYPE_JSON, res.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/rest/api2.do")) {
				String res;
				synchronized (this) {
					res = wireless.call(p);
				}
				send(ex, 200, CTYPE_JSON, res.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/syscheck.htm")) {
				usage(ex, p);
			} else if (path.startsWith("/book/")) {
				book(ex, path.substring("/book/".length()), p.get("pos"));
			} else if (path.matches("/(cover|logo)/\\d+\\.png")) {
				long id = Long.parseLong(path.replaceAll("\\D", ""));
				boolean cover = path.startsWith("/cover/");
				if (cover ? books.containsKey(id) : presses.containsKey(id)) {
					int rgb = BookFiles.colour(cover ? id : id + 3);
					send(ex, 200, "image/png", cover ? BookFiles.png(60, 80, rgb) : BookFiles.png(90, 45, rgb));
				} else {
					text(ex, 404, "no such image");
				}
			} else if (path.startsWith("/pay/")) {
				payPage(ex, path.substring("/pay/".length()));
			} else {
				text(ex, 404, "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			text(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** 查询串中的参数（应用把参数都放在查询串里，UTF-8） */
	private static Map<String, String> params(HttpExchange ex) {
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static void send(HttpExchange ex, int code, String ctype, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", ctype);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void text(HttpExchange ex, int code, String msg) throws IOException {
		send(ex, code, "text/plain;charset=UTF-8", msg.getBytes(StandardCharsets.UTF_8));
	}

	/** 使用统计：UsedTickerTaskThread 的每日报告 */
	private void usage(HttpExchange ex, Map<String, String> p) throws IOException {
		if (empty(p.get("ttid")) || empty(p.get("clt_act"))) {
			text(ex, 400, "missing ttid or clt_act");
			return;
		}
		synchronized (this) {
			usageReports++;
		}
		text(ex, 200, "ok");
	}

	/** 图书文件：票据对应的试读本或全本，从 pos 字节处开始发送 */
	private void book(HttpExchange ex, String ticket, String pos) throws Exception {
		String file = tickets.get(ticket);
		if (file == null) {
			text(ex, 404, "no such file");
			return;
		}
		String[] f = file.split("/");
		byte[] all = fileBytes(Long.parseLong(f[0]), f[1].equals("trial"));
		int from = (int) Math.min(Math.max(0, num(pos, 0)), all.length);
		byte[] part = new byte[all.length - from];
		System.arraycopy(all, from, part, 0, part.length);
		send(ex, 200, CTYPE_BOOK, part);
	}

	/** 自己的支付页：只显示订单，不收款 */
	private void payPage(HttpExchange ex, String orderId) throws IOException {
		JSONObject order = null;
		synchronized (this) {
			for (JSONObject o : orders) {
				if (o.optString("order_id").equals(orderId)) {
					order = o;
				}
			}
		}
		if (order == null) {
			text(ex, 404, "no such order");
			return;
		}
		String html = "<html><head><meta charset=\"UTF-8\"><title>订单支付</title></head><body>"
				+ "<h3>订单 " + orderId + "</h3><p>" + BookFiles.esc(order.optString("title")) + "</p>"
				+ "<p>金额：" + order.optString("price") + " 元</p><p>状态：等待买家付款</p>"
				+ "<p>这是测试用的替身服务器，不收款，订单保持未付款。</p></body></html>";
		send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ##################### 数据 #####################

	private static void index(JSONArray arr, Map<Long, JSONObject> map) {
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			map.put(o.optLong("id"), o);
		}
	}

	JSONObject book(String itemId) {
		return books.get(num(itemId, -1));
	}

	JSONObject user(String nick) {
		JSONArray users = data.optJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.optJSONObject(i).optString("nick").equals(nick)) {
				return users.optJSONObject(i);
			}
		}
		return null;
	}

	boolean isFree(JSONObject b) {
		return Double.parseDouble(b.optString("price")) <= 0;
	}

	/** 图书属于 cid：它的某个分类就是 cid，或其上级是 cid；261 是顶层，包含全部 */
	boolean inCategory(JSONObject b, long cid) {
		JSONArray cids = b.optJSONArray("cids");
		for (int i = 0; i < cids.length(); i++) {
			long c = cids.optLong(i);
			for (; c != 0 && categories.containsKey(c); c = categories.get(c).optLong("parent")) {
				if (c == cid) {
					return true;
				}
			}
		}
		return false;
	}

	/** 书名、作者或出版社中含有关键字（不分大小写） */
	boolean matches(JSONObject b, String keyword) {
		String k = keyword.trim().toLowerCase();
		return (b.optString("title") + "\n" + b.optString("author") + "\n" + publisher(b)).toLowerCase().contains(k);
	}

	/** 简介：第一章的第一段 */
	static String desc(JSONObject b) {
		return b.optJSONArray("chapters").optJSONArray(0).optString(1);
	}

	String publisher(JSONObject b) {
		JSONObject press = presses.get(b.optLong("press"));
		return press == null ? "" : press.optString("name");
	}

	/** 图书的第一个分类（叶子） */
	JSONObject leaf(JSONObject b) {
		return categories.get(b.optJSONArray("cids").optLong(0));
	}

	String coverUrl(JSONObject b) {
		return url() + "/cover/" + b.optLong("id") + ".png";
	}

	/** 按字段排序：数字字段按数值，其余按字符串 */
	static void sort(List<JSONObject> list, final String key, boolean desc) {
		Comparator<JSONObject> c = (a, b) -> {
			Object x = a.opt(key), y = b.opt(key);
			if (key.equals("price")) {
				return Double.compare(Double.parseDouble((String) x), Double.parseDouble((String) y));
			}
			if (x instanceof Number) {
				return Long.compare(((Number) x).longValue(), ((Number) y).longValue());
			}
			return String.valueOf(x).compareTo(String.valueOf(y));
		};
		Collections.sort(list, desc ? c.reversed() : c);
	}

	/** 第 page 页（从 1 开始），每页 size 条 */
	static <T> List<T> page(List<T> list, long page, long size) {
		if (page < 1 || size < 1) {
			return new ArrayList<T>();
		}
		int from = (int) Math.min(list.size(), (page - 1) * size);
		return new ArrayList<T>(list.subList(from, (int) Math.min(list.size(), from + size)));
	}

	/** 试读本或全本的文件内容（EPUB 或 PDF），生成一次后缓存 */
	byte[] fileBytes(long itemId, boolean trial) throws Exception {
		String key = itemId + "/" + trial;
		byte[] bytes = fileCache.get(key);
		if (bytes == null) {
			JSONObject b = books.get(itemId);
			bytes = "pdf".equals(b.optString("format")) ? BookFiles.pdf(b, trial) : BookFiles.epub(b, publisher(b), leaf(b).optString("name"), trial);
			fileCache.put(key, bytes);
		}
		return bytes;
	}

	/** 发一张下载票据，返回文件地址（从 position 处开始） */
	String fileUrl(long itemId, boolean trial, String position) {
		String ticket = newId();
		tickets.put(ticket, itemId + "/" + (trial ? "trial" : "full"));
		return url() + "/book/" + ticket + "?pos=" + num(position, 0);
	}

	// ##################### 工具 #####################

	static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	static long num(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5Hex(String s) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
