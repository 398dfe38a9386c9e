/*
 * Base for JSON API responses. praseJsonResponse first runs the error check: a null or blank body
 * becomes PRASE_ERROR, and a body containing error_response becomes SERVER_ERROR, with its code
 * and messages stored. Only when neither case applies does the subclass's praseJsonDataResponse
 * run, and that method must then set apiResponseCode itself. The getters expose whatever the last
 * parse stored.
 */
package com.lanvero.taobao.bookstore.http.response.base;

import com.lanvero.taobao.bookstore.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类名 ： TaobaoBookStroeJsonResponse
 * 功能 ： 服务器返回json数据后的解析
 */
public abstract class TaobaoBookStroeJsonResponse implements
		ITaobaoBookStroeResponse {

	protected final String tag = "TaobaoBookStroeJsonResponse";

	/** 请求的方法名 */
	public abstract String getApiMethodName();

	/** 请求编码 */
	protected ITaobaoBookStroeResponse.TaobaoApiResponseCode apiResponseCode;

	/** 请求参数解析时的错误描述 或者 服务段响应数据的错误描述 */
	protected String errMsg;

	/** 服务端页面发生错误时返回的错误编码 */
	protected String serverErrCode;

	/** 服务端页面发生错误时返回的子错误信息 */
	protected String subErrMsg;

	/** 获取响应编码 */
	@Override
	public ITaobaoBookStroeResponse.TaobaoApiResponseCode getResponseCode() {
		return apiResponseCode;
	}

	@Override
	public String getErrMsg() {
		return errMsg;
	}

	@Override
	public String getSubErrMsg() {
		return subErrMsg;
	}

	@Override
	public String getServerErrCode() {
		return serverErrCode;
	}

	/** 解析json响应 */
	@Override
	public void praseJsonResponse(String response) {
		// 服务端未返回错误时才解析数据
		if (!praseJsonErrorResponse(response)) {
			praseJsonDataResponse(response);
		}
	}

	@Override
	public void praseXmlResponse(String response) {
	}

	/**
	 * 服务端应该是把错误响应放在了error_response里面 解析服务端的错误响应
	 * 
	 * @param response
	 * @return 是否处理响应
	 */
	protected final boolean praseJsonErrorResponse(String response) {
		// Stays false for a non-blank body without the error marker. In that case apiResponseCode
		// is left untouched and the data parser decides it.
		boolean isHandled = false;
		if (response == null || response.trim().equals("")) {
			apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.PRASE_ERROR;
			Log.w(tag,"response is null ");
			isHandled = true;
		} else {
			// This is a plain substring test, so any body containing this text counts as a server
			// error. It is still reported as handled when the body isn't valid JSON, and then the
			// code and message fields keep their earlier values.
			if (response.contains("error_response")) {
				apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.SERVER_ERROR;
				isHandled = true;
				JSONObject err_resp;
				try {
					err_resp = (new JSONObject(response))
							.getJSONObject("error_response");
					// optString gives "" for a missing key, so
					// {"error_response":{"code":27,"msg":"x"}} yields serverErrCode "27", errMsg
					// "x" and subErrMsg "".
					serverErrCode = err_resp.optString("code");
					errMsg = err_resp.optString("msg");
					subErrMsg = err_resp.optString("sub_msg");

					Log.w(tag,"praseJsonErrorResponse [code : "
							+ serverErrCode + " , msg : " + errMsg
							+ ", sub_msg : " + subErrMsg + "]");
				} catch (JSONException e) {
					Log.printStackTrace(e);
				}
			}
		}

		return isHandled;
	}

	/**
	 * 解析json数据响应 当确定服务端没有返回错误响应时，来解析json数据响应
	 * 
	 * @param response
	 *            http请求返回的字符串
	 */
	protected abstract void praseJsonDataResponse(String response);
}
