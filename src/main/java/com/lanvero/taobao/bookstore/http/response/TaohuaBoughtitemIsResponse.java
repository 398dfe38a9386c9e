/*
 * Reads the bought-item check reply into one Boolean and records success or a parse failure on the
 * inherited apiResponseCode field.
 */
package com.lanvero.taobao.bookstore.http.response;

import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.http.response.base.TaobaoBookStroeJsonResponse;
import com.lanvero.taobao.bookstore.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TaohuaBoughtitemIsResponse extends TaobaoBookStroeJsonResponse {
	private static final long serialVersionUID = 4381174514376551712L;

	private Boolean isBought;

	private final String tag = "TaohuaBoughtitemIsResponse";

	public TaohuaBoughtitemIsResponse() {
		super();
	}

	public void setIsBought(Boolean isBought) {
		this.isBought = isBought;
	}

	public Boolean getIsBought() {
		return isBought;
	}

	@Override
	public String getApiMethodName() {
		return "taobao.taohua.boughtitem.is";
	}

	@Override
	protected void praseJsonDataResponse(String response) {

		try {
			// getJSONObject throws when the wrapper key is missing, so control goes to the catch,
			// isBought keeps its earlier value (null on a fresh instance) and the code becomes
			// PRASE_ERROR.
			JSONObject json = new JSONObject(response);
			JSONObject res_obj = json.getJSONObject("taohua_boughtitem_is_response");

			// optBoolean yields false when "is_bought" is absent or not a boolean, so a missing
			// flag reads as not bought while the code is still SUCESS.
			isBought = res_obj.optBoolean("is_bought");
			apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS;
		} catch (JSONException e) {
			// 解析错误
			apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.PRASE_ERROR;
			Log.printStackTrace(e);
		}

	}
}
