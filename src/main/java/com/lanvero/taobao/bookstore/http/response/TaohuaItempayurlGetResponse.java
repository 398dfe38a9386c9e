/*
 * Extracts the "url" string from the pay-URL reply and sets SUCESS, or sets PRASE_ERROR when the
 * text is not JSON or lacks the wrapper object.
 */
package com.lanvero.taobao.bookstore.http.response;

import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.http.response.base.TaobaoBookStroeJsonResponse;
import com.lanvero.taobao.bookstore.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TaohuaItempayurlGetResponse extends TaobaoBookStroeJsonResponse {

	private static final long serialVersionUID = 4433912351783279196L;

	private String url;

	private final String tag = "TaohuaItempayurlGetResponse";

	public TaohuaItempayurlGetResponse() {
		super();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String getApiMethodName() {
		return "taobao.taohua.itempayurl.get";
	}

	@Override
	protected void praseJsonDataResponse(String response) {

		try {
			JSONObject json = new JSONObject(response);
			JSONObject res_obj = json.getJSONObject("taohua_itempayurl_get_response");

			// An absent "url" field gives an empty string rather than null, while a failed parse
			// leaves url at its previous value, which is null on a new instance.
			url = res_obj.optString("url");
			apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS;
		} catch (JSONException e) {
			// 解析错误
			apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.PRASE_ERROR;
			Log.printStackTrace(e);
		}

	}
}
