/*
 * Reads the like-action reply, keeping the "like_result" text and setting SUCESS, or setting
 * PRASE_ERROR when the text is not JSON or lacks the wrapper object.
 */
package com.lanvero.taobao.bookstore.http.response;

import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.http.response.base.TaobaoBookStroeJsonResponse;
import com.lanvero.taobao.bookstore.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TaohuaItemLikeResponse extends TaobaoBookStroeJsonResponse {
	private static final long serialVersionUID = 6456274547999814997L;

	private String likeResult;

	public void setLikeResult(String likeResult) {
		this.likeResult = likeResult;
	}

	public String getLikeResult() {
		return likeResult;
	}

	@Override
	public String getApiMethodName() {
		return "taobao.taohua.item.like";
	}

	@Override
	protected void praseJsonDataResponse(String response) {

		try {
			JSONObject json = new JSONObject(response);
			JSONObject res_obj = json.getJSONObject("taohua_item_like_response");

			// optString returns an empty string when "like_result" is missing, so an empty
			// likeResult together with SUCESS means the wrapper was present but the field was not.
			likeResult = res_obj.optString("like_result");
			apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS;
		} catch (JSONException e) {
			// 解析错误
			apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.PRASE_ERROR;
			Log.printStackTrace(e);
		}

	}
}
