/*
 * Stand-in store gateway (/router/rest, see stubs/README.md), in the wrappers the app's parsers
 * read. Billing is a plain stand-in: the pay URL only records an unpaid order.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: Gateway
 * @Description: 网关方法：items.search, itemdetail.get, childcates.get, itemcomments.get, itemcomment.add,
 *               item.like, boughtitem.is, itempayurl.get, itemresurl.get, previewurl.get, orders.get
 */
class Gateway {

	/** session 缺失或无效 */
	static final int INVALID_SESSION = 27;

	private static final List<String> SESSION_METHODS = Arrays.asList("taobao.taohua.itemcomment.add",
			"taobao.taohua.boughtitem.is", "taobao.taohua.itempayurl.get", "taobao.taohua.itemresurl.get",
			"taobao.taohua.orders.get");

	private final StubServer s;

	Gateway(StubServer s) {
		this.s = s;
	}

	/**
	 * Always answers in JSON and never reads timestamp, v or format, so requests without them pass
	 * here; the real gateway requires them and answers in XML unless format is json.
	 */
	String call(Map<String, String> p) throws Exception {
		String appKey = p.get("app_key");
		if (StubServer.empty(appKey)) {
			return error(28, "Missing app key");
		}
		String secret = s.data.getJSONObject("apps").optString(appKey, null);
		if (secret == null) {
			return error(29, "Invalid app key");
		}
		if (StubServer.empty(p.get("sign"))) {
			return error(24, "Missing signature");
		}
		if (!sign(p, secret).equalsIgnoreCase(p.get("sign"))) {
			return error(25, "Invalid signature");
		}
		String method = p.get("method");
		if (StubServer.empty(method)) {
			return error(21, "Missing method");
		}
		if (!method.matches("taobao\\.taohua\\.(items\\.search|childcates\\.get|itemcomments\\.get|itemdetail\\.get|item\\.like|previewurl\\.get)")
				&& !SESSION_METHODS.contains(method)) {
			return error(22, "Invalid method");
		}
		switch (method) {
		case "taobao.taohua.items.search":
			return search(p);
		case "taobao.taohua.childcates.get":
			return childcates(p);
		case "taobao.taohua.itemcomments.get":
			return comments(p);
		}
		// 这些方法需要有效的 session
		String nick = p.get("session") == null ? null : s.sessions.get(p.get("session"));
		if (SESSION_METHODS.contains(method) && nick == null) {
			return error(INVALID_SESSION, "Invalid session");
		}
		JSONObject b = s.book(p.get("item_id"));
		if (b == null && !method.equals("taobao.taohua.orders.get")) {
			return error(41, "Invalid arguments:item_id");
		}
		switch (method) {
		case "taobao.taohua.itemdetail.get":
			return wrap("taohua_itemdetail_get_response", new JSONObject().put("taohua_item_detail", detail(b)));
		case "taobao.taohua.item.like":
			b.put("likes", b.optLong("likes") + 1);
			return wrap("taohua_item_like_response", new JSONObject().put("like_result", "success"));
		case "taobao.taohua.previewurl.get":
			if (!("pre_" + b.optString("format")).equals(p.get("file_type"))) {
				return error(41, "Invalid arguments:file_type");
			}
			return wrap("taohua_previewurl_get_response",
					new JSONObject().put("url", s.fileUrl(b.optLong("id"), true, p.get("position"))));
		case "taobao.taohua.itemcomment.add":
			return addComment(b, nick, p.get("comment"));
		case "taobao.taohua.boughtitem.is":
			return wrap("taohua_boughtitem_is_response",
					new JSONObject().put("is_bought", s.bought.contains(nick + "/" + b.optLong("id"))));
		case "taobao.taohua.itempayurl.get":
			return payUrl(b, nick);
		case "taobao.taohua.itemresurl.get":
			if (!b.optString("format").equals(p.get("file_type"))) {
				return error(41, "Invalid arguments:file_type");
			}
			if (!s.isFree(b) && !s.bought.contains(nick + "/" + b.optLong("id"))) {
				return error(41, "Item not bought");
			}
			return wrap("taohua_itemresurl_get_response",
					new JSONObject().put("url", s.fileUrl(b.optLong("id"), false, p.get("position"))));
		case "taobao.taohua.orders.get":
			return orders(p, nick);
		}
		return error(22, "Invalid method");
	}

	/** 同应用的 EncryptUtil：非空参数（sign 除外）按名排序拼成 k1v1k2v2...，md5(secret+它+secret) 或 HmacMD5 */
	private static String sign(Map<String, String> p, String secret) throws Exception {
		StringBuilder joined = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
			if (!e.getKey().equals("sign") && !StubServer.empty(e.getValue())) {
				joined.append(e.getKey()).append(e.getValue());
			}
		}
		if ("hmac".equals(p.get("sign_method"))) {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
			return StubServer.hex(mac.doFinal(joined.toString().getBytes(StandardCharsets.UTF_8)));
		}
		return StubServer.md5Hex(secret + joined + secret);
	}

	private static String error(int code, String msg) throws Exception {
		return wrap("error_response", new JSONObject().put("code", code).put("msg", msg));
	}

	private static String wrap(String name, JSONObject inner) throws Exception {
		return new JSONObject().put(name, inner).toString();
	}

	/** 关键字（keywords）或类目（cid）搜索；sort：saledesc 销量降序，priceasc 价格升序，shelvesdate 上架时间新的在前 */
	private String search(Map<String, String> p) throws Exception {
		String keyword = p.containsKey("keywords") ? p.get("keywords") : p.get("q");
		long cid = StubServer.num(p.get("cid"), 0);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject b : s.books.values()) {
			if ((cid == 0 || s.inCategory(b, cid)) && (StubServer.empty(keyword) || s.matches(b, keyword))) {
				list.add(b);
			}
		}
		if (list.isEmpty()) {
			// 没有匹配的图书：不带 taohua_items_search_response，应用的解析器把它读作空数据（NO_DATA）
			return "{}";
		}
		String sort = p.get("sort");
		if ("saledesc".equals(sort)) {
			StubServer.sort(list, "sales", true);
		} else if ("priceasc".equals(sort)) {
			StubServer.sort(list, "price", false);
		} else if ("shelvesdate".equals(sort)) {
			StubServer.sort(list, "shelved", true);
		}
		JSONArray arr = new JSONArray();
		for (JSONObject b : StubServer.page(list, StubServer.num(p.get("page_no"), 1), StubServer.num(p.get("page_size"), 15))) {
			JSONObject press = s.presses.get(b.optLong("press"));
			arr.put(item(b).put("sell_count", b.optLong("sales")).put("two_level_name", s.leaf(b).optString("name"))
					.put("suffix", b.optString("format")).put("doc_pages", b.optJSONArray("chapters").length())
					.put("size", kb(b)).put("seller_id", press.optLong("id")).put("seller_nick", press.optString("name"))
					.put("shop_title", press.optString("name")));
		}
		JSONObject result = new JSONObject().put("total_item", list.size())
				.put("taohua_search_items", new JSONObject().put("taohua_search_item", arr));
		return wrap("taohua_items_search_response", new JSONObject().put("search_items_result", result));
	}

	/** 搜索结果与详情共有的字段 */
	private JSONObject item(JSONObject b) throws Exception {
		return new JSONObject().put("item_id", b.optLong("id")).put("title", b.optString("title"))
				.put("author", b.optString("author")).put("publisher", s.publisher(b))
				.put("publish_date", b.optString("pubdate")).put("description", StubServer.desc(b))
				.put("price", b.optString("price")).put("favorite", b.optLong("likes")).put("pic_url", s.coverUrl(b))
				.put("root_cate_id", s.leaf(b).optLong("parent"));
	}

	private JSONObject detail(JSONObject b) throws Exception {
		JSONObject leaf = s.leaf(b);
		return item(b).put("file_type", b.optString("format")).put("leaf_cate_id", leaf.optLong("id"))
				.put("leaf_cate_name", leaf.optString("name"))
				.put("root_cate_name", s.categories.get(leaf.optLong("parent")).optString("name"))
				.put("size", kb(b) + " KB");
	}

	/** 全本文件的大小（KB） */
	private long kb(JSONObject b) throws Exception {
		return (s.fileBytes(b.optLong("id"), false).length + 1023) / 1024;
	}

	/** cate_id 的下级类目；261 是顶层 */
	private String childcates(Map<String, String> p) throws Exception {
		long parent = StubServer.num(p.get("cate_id"), -1);
		JSONArray arr = new JSONArray();
		for (JSONObject c : s.categories.values()) {
			if (c.optLong("parent") == parent) {
				int level = 1;
				for (long up = parent; s.categories.containsKey(up); up = s.categories.get(up).optLong("parent")) {
					level++;
				}
				arr.put(new JSONObject().put("cate_id", c.optLong("id")).put("name", c.optString("name"))
						.put("parent_id", parent).put("cate_level", level).put("sort_order", arr.length() + 1));
			}
		}
		return wrap("taohua_childcates_get_response", new JSONObject().put("total_cates", arr.length())
				.put("taohua_categories", new JSONObject().put("taohua_category", arr)));
	}

	/** 评论，新的在前，分页 */
	private String comments(Map<String, String> p) throws Exception {
		JSONObject b = s.book(p.get("item_id"));
		if (b == null) {
			return error(41, "Invalid arguments:item_id");
		}
		JSONArray all = b.optJSONArray("comments");
		List<JSONArray> list = new ArrayList<JSONArray>();
		for (int i = all == null ? -1 : all.length() - 1; i >= 0; i--) {
			list.add(all.optJSONArray(i));
		}
		JSONArray arr = new JSONArray();
		for (JSONArray c : StubServer.page(list, StubServer.num(p.get("page_no"), 1), StubServer.num(p.get("page_size"), 15))) {
			arr.put(new JSONObject().put("user_nick", c.optString(0)).put("comment_date", c.optString(1))
					.put("comment", c.optString(2)));
		}
		JSONObject result = new JSONObject().put("total_comment_num", list.size())
				.put("taohua_item_comments", new JSONObject().put("taohua_item_comment", arr));
		return wrap("taohua_itemcomments_get_response", new JSONObject().put("taohua_comments_result", result));
	}

	private String addComment(JSONObject b, String nick, String comment) throws Exception {
		if (comment == null || comment.trim().isEmpty()) {
			return error(40, "Missing required arguments:comment");
		}
		if (b.optJSONArray("comments") == null) {
			b.put("comments", new JSONArray());
		}
		b.optJSONArray("comments").put(new JSONArray().put(nick).put(StubServer.now()).put(comment));
		return wrap("taohua_itemcomment_add_response", new JSONObject().put("add_comment_result", "success"));
	}

	/** 记录一笔等待付款的订单，返回本服务器的支付页地址 */
	private String payUrl(JSONObject b, String nick) throws Exception {
		if (s.isFree(b)) {
			return error(41, "Free item needs no payment");
		}
		String orderId = String.valueOf(500001 + s.orders.size());
		s.orders.add(new JSONObject().put("order_id", orderId).put("item_id", String.valueOf(b.optLong("id")))
				.put("title", b.optString("title")).put("price", b.optString("price")).put("pay_status", "wait_pay")
				.put("pic_url", s.coverUrl(b)).put("seller_nick", s.publisher(b)).put("modified", StubServer.now())
				.put("nick", nick));
		return wrap("taohua_itempayurl_get_response", new JSONObject().put("url", s.url() + "/pay/" + orderId));
	}

	/** 用户的订单，新的在前；已购买的书的订单报为交易成功；trade_status 为 all 或空时不过滤 */
	private String orders(Map<String, String> p, String nick) throws Exception {
		String status = p.get("trade_status");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = s.orders.size() - 1; i >= 0; i--) {
			JSONObject o = new JSONObject(s.orders.get(i).toString());
			if (s.bought.contains(nick + "/" + o.optString("item_id"))) {
				o.put("pay_status", "trade_suc");
			}
			if (o.remove("nick").equals(nick)
					&& (StubServer.empty(status) || status.equals("all") || status.equals(o.optString("pay_status")))) {
				list.add(o);
			}
		}
		JSONArray arr = new JSONArray(StubServer.page(list, StubServer.num(p.get("page_no"), 1), StubServer.num(p.get("page_size"), 15)));
		return wrap("taohua_orders_get_response", new JSONObject().put("total_results", list.size())
				.put("orders", new JSONObject().put("taohua_order", arr)));
	}
}
