/*
 * Builds request signatures for the gateway. Both public sign methods share joinParams, which
 * turns the parameter map into one sorted text. That text is then hashed with MD5 around the
 * secret, or with HmacMD5 keyed by the secret, and the hex result is upper-cased.
 */
package com.lanvero.taobao.bookstore.util;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * @ClassName: EncryptUtil
 * @Description: 网关请求签名（md5 / hmac）
 */
public class EncryptUtil {

	private static final String CHARSET_UTF8 = "UTF-8";

	/**
	 * Signs a gateway request. The parameters other than "sign" whose name and value are both
	 * non-empty are sorted by name and joined as name1value1name2value2... (UTF-8).
	 * isHmac false (sign_method=md5): upper-case hex of md5(secret + joined + secret).
	 * isHmac true (sign_method=hmac): upper-case hex of HmacMD5 keyed with secret over joined.
	 * "sign" is skipped because a request map that is sent again still holds the old sign.
	 */
	public static String signTopRequestNew(Map<String, String> params, String secret, boolean isHmac)
			throws IOException {
		String joined = joinParams(params);
		if (isHmac) {
			return encryptHMAC(joined, secret);
		} else {
			// For params {b=2, a=1, sign=x} and secret S, the hashed text is "S" + "a1b2" + "S".
			return DigestUtils.md5Hex((secret + joined + secret).getBytes(CHARSET_UTF8))
					.toUpperCase(Locale.US);
		}
	}

	/**
	 * The older sign: upper-case hex of md5(secret + joined), with the same joined text as
	 * signTopRequestNew.
	 */
	public static String signTopRequest(Map<String, String> params, String secret) throws IOException {
		String joined = joinParams(params);
		return DigestUtils.md5Hex((secret + joined).getBytes(CHARSET_UTF8)).toUpperCase(Locale.US);
	}

	private static String joinParams(Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		if (params == null) {
			// A null map joins to nothing, so the signature then depends on the secret alone.
			return "";
		}
		List<String> keys = new ArrayList<String>();
		for (String key : params.keySet()) {
			if (key != null && key.length() > 0 && !"sign".equals(key)) {
				keys.add(key);
			}
		}
		// Sorting by String order is case-sensitive: "Z" sorts before "a".
		Collections.sort(keys);
		for (String key : keys) {
			String value = params.get(key);
			// Null or empty values are dropped entirely, key included, so adding such a parameter
			// never changes the signature.
			if (value == null || value.length() == 0) {
				continue;
			}
			query.append(key).append(value);
		}
		return query.toString();
	}

	private static String encryptHMAC(String data, String secret) throws IOException {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			// The secret bytes are the key as given. A null secret throws NullPointerException,
			// which is not turned into an IOException.
			mac.init(new SecretKeySpec(secret.getBytes(CHARSET_UTF8), "HmacMD5"));
			byte[] bytes = mac.doFinal(data.getBytes(CHARSET_UTF8));
			return new String(Hex.encodeHex(bytes)).toUpperCase(Locale.US);
		} catch (GeneralSecurityException e) {
			// Algorithm or key errors reach the caller as IOException, the same type as an
			// encoding failure.
			throw new IOException(e.toString());
		}
	}
}
