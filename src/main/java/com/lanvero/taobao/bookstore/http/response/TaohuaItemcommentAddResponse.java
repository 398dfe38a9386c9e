/*
 * Parses the comment-submission reply into the "add_comment_result" string, marking SUCESS when
 * the wrapper object is readable and PRASE_ERROR when parsing fails or the wrapper key is absent.
 */
package com.lanvero.taobao.bookstore.http.response;

import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.http.response.base.TaobaoBookStroeJsonResponse;
import com.lanvero.taobao.bookstore.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TaohuaItemcommentAddResponse extends TaobaoBookStroeJsonResponse {
	private static final long serialVersionUID = 8392298543547192629L;

	private String addCommentResult;

	public void setAddCommentResult(String addCommentResult) {
		this.addCommentResult = addCommentResult;
	}

	public String getAddCommentResult() {
		return addCommentResult;
	}

	@Override
	public String getApiMethodName() {
		return "taobao.taohua.itemcomment.add";
	}

	@Override
	protected void praseJsonDataResponse(String response) {

		try {
			JSONObject json = new JSONObject(response);
			// getJSONObject throws rather than returning null, so a reply without this key goes to
			// the catch and addCommentResult keeps its previous value.
			JSONObject res_obj = json.getJSONObject("taohua_itemcomment_add_response");

			addCommentResult = res_obj.optString("add_comment_result");
			apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS;
		} catch (JSONException e) {
			// 解析错误
			apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.PRASE_ERROR;
			Log.printStackTrace(e);
		}

	}
}
