/*
 * Stand-in wireless API (/rest/api2.do, see stubs/README.md): ebook lists from data.json and a plain
 * sign-in stand-in for its users; replies as the app's WirelessApiPraseUtil reads them.
 */
package server;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: Wireless
 * @Description: 无线接口：图书列表、书店、活动，以及登录（应用令牌、登录、自动登录）
 */
class Wireless {

	private static final String EBOOK = "com.taobao.wireless.ebook.";
	private static final String SYS = "com.taobao.client.sys.";

	private final StubServer s;
	/** 登录时用来加密密码的 RSA 密钥，公钥经 getAppToken 发给应用 */
	private final KeyPair keys;
	/** getAppToken 发出的应用令牌 */
	private final Set<String> appTokens = new HashSet<String>();

	Wireless(StubServer s) throws Exception {
		this.s = s;
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		keys = gen.generateKeyPair();
	}

	String call(Map<String, String> p) throws Exception {
		String api = String.valueOf(p.get("api"));
		JSONObject d = StubServer.empty(p.get("data")) ? new JSONObject() : new JSONObject(p.get("data"));
		switch (api) {
		case EBOOK + "getCategory": {
			// 第二级类目（图书所在的类目）
			JSONArray arr = new JSONArray();
			for (JSONObject c : s.categories.values()) {
				if (s.categories.containsKey(c.optLong("parent")) && c.optLong("parent") != 261) {
					arr.put(new JSONObject().put("id", c.optLong("id")).put("name", c.optString("name")));
				}
			}
			return ok(api, new JSONObject().put("ecategoryList", arr));
		}
		case EBOOK + "getBooksByCategoryId":
			return books(api, d);
		case EBOOK + "getPressList": {
			// type -1：置顶的书店，-2：其余书店
			boolean top = d.optLong("type") == -1;
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject press : s.presses.values()) {
				if (press.optBoolean("top") == top) {
					list.add(press);
				}
			}
			JSONArray arr = new JSONArray();
			for (JSONObject press : StubServer.page(list, d.optLong("page", 1), d.optLong("pageSize", 15))) {
				arr.put(new JSONObject().put("id", press.optLong("id")).put("name", press.optString("name"))
						.put("keyword", press.optString("keyword"))
						.put("logo_pic", s.url() + "/logo/" + press.optLong("id") + ".png"));
			}
			return ok(api, new JSONObject().put("epressList", arr));
		}
		case EBOOK + "getActivity": {
			JSONObject a = s.data.getJSONObject("activity");
			return ok(api, new JSONObject().put("id", a.optLong("id")).put("name", a.optString("name"))
					.put("description", a.optString("description")));
		}
		case SYS + "getAppToken": {
			String token = StubServer.newId();
			appTokens.add(token);
			return ok(api, new JSONObject().put("token", token)
					.put("pubKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())));
		}
		case SYS + "login":
			return login(api, d, p.get("t"));
		case SYS + "autoLogin":
			return autoLogin(api, d, p.get("t"));
		}
		return fail(api, "ERROR_API", "未知接口");
	}

	/**
	 * categoryId：-2 新书（上架时间），-3 畅销（销量），-4 人气（点赞），-5 新书排行（出版日期），活动的 id（活动的图书），
	 * 其余为类目 id；page 从 1 开始，pageSize 每页条数
	 */
	private String books(String api, JSONObject d) throws Exception {
		long id = d.optLong("categoryId");
		JSONObject activity = s.data.getJSONObject("activity");
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (id == activity.optLong("id")) {
			JSONArray ids = activity.optJSONArray("books");
			for (int i = 0; i < ids.length(); i++) {
				list.add(s.books.get(ids.optLong(i)));
			}
		} else {
			for (JSONObject b : s.books.values()) {
				if (id < 0 || s.inCategory(b, id)) {
					list.add(b);
				}
			}
			if (id == -2) {
				StubServer.sort(list, "shelved", true);
			} else if (id == -3) {
				StubServer.sort(list, "sales", true);
			} else if (id == -4) {
				StubServer.sort(list, "likes", true);
			} else if (id == -5) {
				StubServer.sort(list, "pubdate", true);
			} else if (id < 0) {
				list.clear();
			}
		}
		JSONArray arr = new JSONArray();
		for (JSONObject b : StubServer.page(list, d.optLong("page", 1), d.optLong("pageSize", 15))) {
			arr.put(new JSONObject().put("id", b.optLong("id")).put("name", b.optString("title"))
					.put("author", b.optString("author")).put("description", StubServer.desc(b))
					.put("price", b.optString("price")).put("likeNum", b.optLong("likes"))
					.put("pubdate", b.optString("pubdate")).put("coverPath", s.coverUrl(b)));
		}
		return ok(api, new JSONObject().put("ebookList", arr));
	}

	/** data：username, password（用 getAppToken 的公钥 RSA 加密后 Base64）, token（应用令牌）, appKey, topToken */
	private String login(String api, JSONObject d, String t) throws Exception {
		String name = d.optString("username");
		if (!appTokens.contains(d.optString("token"))) {
			return fail(api, "ERROR_TOKEN", "登录令牌无效，请重试");
		}
		if (!topTokenOk(d, name, t)) {
			return fail(api, "ERROR_TOP_TOKEN", "应用签名错误");
		}
		JSONObject user = s.user(name);
		if (user == null) {
			return fail(api, "ERROR_NICK_NOT_EXIST", "用户名不存在");
		}
		String password;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
			password = new String(cipher.doFinal(Base64.getMimeDecoder().decode(d.optString("password"))), "UTF-8");
		} catch (Exception e) {
			password = null;
		}
		if (!user.optString("password").equals(password)) {
			return fail(api, "ERROR_PASSWORD", "密码错误");
		}
		appTokens.remove(d.optString("token"));
		String token = StubServer.newId();
		s.tokens.put(token, name);
		return ok(api, session(name).put("token", token).put("time", StubServer.now()));
	}

	/** data：token（登录时发出的令牌）, appKey, topToken；只认本服务器发出的令牌 */
	private String autoLogin(String api, JSONObject d, String t) throws Exception {
		String nick = s.tokens.get(d.optString("token"));
		if (nick == null) {
			return fail(api, "ERROR_TOKEN", "登录已失效，请重新登录");
		}
		if (!topTokenOk(d, nick, t)) {
			return fail(api, "ERROR_TOP_TOKEN", "应用签名错误");
		}
		return ok(api, session(nick).put("logintime", StubServer.now()));
	}

	/** topToken = md5(appKey + md5(appSecret) + nick + t)，与应用的 TaobaoHttpClient.genLoginTopToken 相同 */
	private boolean topTokenOk(JSONObject d, String nick, String t) throws Exception {
		String secret = s.data.getJSONObject("apps").optString(d.optString("appKey"), null);
		return secret != null
				&& StubServer.md5Hex(d.optString("appKey") + StubServer.md5Hex(secret) + nick + t).equals(d.optString("topToken"));
	}

	/** 新的网关会话 */
	private JSONObject session(String nick) throws Exception {
		String topSession = StubServer.newId();
		s.sessions.put(topSession, nick);
		return new JSONObject().put("topSession", topSession).put("sid", StubServer.newId()).put("nick", nick);
	}

	private static String ok(String api, JSONObject data) throws Exception {
		return new JSONObject().put("api", api).put("v", "*").put("ret", new JSONArray().put("SUCCESS::调用成功"))
				.put("data", data).toString();
	}

	/** ret：FAIL::提示，失败类型::提示（应用的 getFailType 读第二项） */
	private static String fail(String api, String type, String msg) throws Exception {
		return new JSONObject().put("api", api).put("v", "*")
				.put("ret", new JSONArray().put("FAIL::" + msg).put(type + "::" + msg)).put("data", new JSONObject())
				.toString();
	}
}
