/*
 * Gateway helpers for the signed-in user that share one flow. isBoughtItem asks whether an item
 * was bought; on an expired session it calls autoLogin, which renews the sid and top session on
 * the same user object that the repeat request then reads. getLoginParamJson builds the body of a
 * password sign-in, and the password goes through encryptPassword. Network calls block the calling
 * thread, and failures come back as false or an empty value instead of an exception.
 */
package com.lanvero.taobao.bookstore.util;

import android.content.Context;
import android.util.Base64;

import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.domain.TaobaoUser;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.http.request.TaohuaBoughtitemIsRequest;
import com.lanvero.taobao.bookstore.http.response.TaohuaBoughtitemIsResponse;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.log.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: LoginUtil
 * @Description: 登录相关：同步自动登录、是否已购买、登录请求参数
 */
public class LoginUtil {

	private static final String tag = "LoginUtil";

	/**
	 * Signs in again with the stored token, synchronously, so it must not run on the main thread.
	 * On success the user's sid, top session and (when sent) nick and login time are replaced, in
	 * the given object and in the stored preferences, and true is returned. A null user, a user
	 * without token, a network error or a refused token return false and change nothing.
	 */
	public static synchronized boolean autoLogin(Context context, TaobaoUser user) {
		if (user == null || user.getToken() == null || user.getToken().trim().equals("")) {
			Log.i(tag, "autoLogin: no stored token");
			return false;
		}
		try {
			TaobaoHttpClient httpClient = new TaobaoHttpClient();
			// The device identifiers go along with the token in the sign-in request.
			String imei = CommonUtil.getLocalIMEI(context);
			String imsi = CommonUtil.getLocalIMSI(context);
			int code = httpClient.doAutoLoginApiPost(user.getToken(), user.getNick(), imei, imsi);
			String res = httpClient.getResponseData();
			// An HTTP failure and an empty body are both treated as no answer before any parsing.
			if (code != TaobaoHttpClient.RESPONSE_CODE_SUC || res == null || res.equals("")) {
				Log.i(tag, "autoLogin: no response, code = " + code);
				return false;
			}
			WirelessApiPraseUtil prase = new WirelessApiPraseUtil(res);
			// A reply that arrives but is refused by the server stops here, before any field of
			// the user is touched.
			if (!prase.isDoWirelessApiSuc()) {
				Log.i(tag, "autoLogin fail: " + prase.getErrorMsg());
				return false;
			}
			// optString gives "" for a missing field, so the checks below compare with "" instead
			// of null.
			JSONObject dataObj = new JSONObject(prase.getData());
			String topSession = dataObj.optString("topSession");
			String sid = dataObj.optString("sid");
			String nick = dataObj.optString("nick");
			String time = dataObj.optString("logintime");
			// Both sid and top session are needed for later calls, so a reply missing either one
			// counts as a failure.
			if (sid.equals("") || topSession.equals("")) {
				Log.i(tag, "autoLogin fail, sid or topsession is empty");
				return false;
			}
			// The user object is updated before saveLoginData, so the stored data holds the new
			// values. Nick and time keep their old values when the reply leaves them out.
			user.setSid(sid);
			user.setTopSession(topSession);
			if (!nick.equals(""))
				user.setNick(nick);
			if (!time.equals(""))
				user.setTime(time);
			AppSession.getInstance().saveLoginData(context, user);
			Log.i(tag, "autoLogin success");
			return true;
		} catch (Exception e) {
			Log.printStackTrace(e);
			return false;
		}
	}

	/**
	 * Asks the gateway, synchronously, whether user has bought itemId. An invalid session (server
	 * error 27) signs in again once with autoLogin and asks again. Anything but a clear "bought"
	 * answer, including a missing user or a network error, returns false.
	 */
	public static boolean isBoughtItem(long itemId, TaobaoUser user, Context context) {
		if (user == null) {
			return false;
		}
		try {
			TaohuaBoughtitemIsResponse response = requestIsBought(itemId, user);
			if (response == null) {
				return false;
			}
			// Only this server error, with code 27, leads to a new sign-in. Any other error falls
			// through to the final false.
			if (response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SERVER_ERROR
					&& "27".equals(response.getServerErrCode())) {
				Log.i(tag, "isBoughtItem: session key invaild, autoLogin");
				// autoLogin writes the new top session into user, and requestIsBought reads it, so
				// the second request uses the renewed session.
				if (!autoLogin(context, user)) {
					return false;
				}
				// Retried once only. If the second reply reports the same error, it fails the
				// SUCESS check below and gives false.
				response = requestIsBought(itemId, user);
				if (response == null) {
					return false;
				}
			}
			if (response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS) {
				// Boolean.TRUE.equals is false for null, so a success reply without the flag reads
				// as not bought.
				return Boolean.TRUE.equals(response.getIsBought());
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return false;
	}

	/**
	 * Returns the parsed reply, or null when the request did not get an HTTP 200 reply.
	 */
	private static TaohuaBoughtitemIsResponse requestIsBought(long itemId, TaobaoUser user) throws Exception {
		TaobaoHttpClient httpClient = new TaobaoHttpClient();
		TaohuaBoughtitemIsRequest request = new TaohuaBoughtitemIsRequest();
		request.setItemId(itemId);
		request.setSession(user.getTopSession());
		TaohuaBoughtitemIsResponse response = new TaohuaBoughtitemIsResponse();
		// doTopApiPost fills response in place, and the returned code only tells whether that
		// happened.
		int code = httpClient.doTopApiPost(request, response);
		if (code != TaobaoHttpClient.RESPONSE_CODE_SUC) {
			return null;
		}
		return response;
	}

	/**
	 * The data of the login request: username, password, token (the app token from getAppToken),
	 * appKey and topToken (TaobaoHttpClient.genLoginTopToken of userName, appSecret, appKey and t).
	 * The password is sent only RSA-encrypted ("RSA/ECB/PKCS1Padding") with pubKey, a Base64
	 * X.509 public key, and Base64-encoded; without a usable pubKey it is sent empty, never in
	 * plain text.
	 */
	public static JSONObject getLoginParamJson(Context context, String appKey, String appSecret,
			String userName, String token, String pubKey, String password, String t) throws JSONException {
		JSONObject param = new JSONObject();
		param.put("username", userName);
		param.put("password", encryptPassword(pubKey, password));
		param.put("token", token);
		param.put("appKey", appKey);
		// t must be decimal digits. Otherwise Long.parseLong throws NumberFormatException, which
		// is not a JSONException and passes to the caller.
		param.put("topToken", TaobaoHttpClient.genLoginTopToken(userName, appSecret, appKey, Long.parseLong(t)));
		return param;
	}

	private static String encryptPassword(String pubKey, String password) {
		if (pubKey == null || pubKey.trim().equals("") || password == null) {
			Log.i(tag, "no public key, password not sent");
			return "";
		}
		try {
			byte[] keyBytes = Base64.decode(pubKey.trim(), Base64.DEFAULT);
			// The decoded bytes must be a DER SubjectPublicKeyInfo; any other form throws and ends
			// in the catch below.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 padding limits the input to the key size minus 11 bytes. With a 1024-bit key,
			// a password over 117 UTF-8 bytes throws and is sent empty.
			byte[] enc = cipher.doFinal(password.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 text on one line inside the JSON value.
			return Base64.encodeToString(enc, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.i(tag, "encrypt password fail: " + e.toString());
			return "";
		}
	}
}
