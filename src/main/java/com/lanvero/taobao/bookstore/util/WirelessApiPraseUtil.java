/*
 * Parses a JSON API reply once, in the constructor, and exposes the outcome through getters.
 * Success needs the first "ret" entry's code to contain "SUCCESS" and a non-blank "data" field. On
 * failure, a second "ret" entry supplies failType.
 */
package com.lanvero.taobao.bookstore.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WirelessApiPraseUtil {

	private boolean isDoWirelessApiSuc;
	private String failType;
	private String method;
	private String data;
	private String errorMsg;
	private String errorCode;
	private String json;
	
	public String getFailType() {
		return failType;
	}

	public void setFailType(String failType) {
		this.failType = failType;
	}

	public String getData() {
		return data;
	}

	public boolean isDoWirelessApiSuc() {
		return isDoWirelessApiSuc;
	}

	public String getMethod() {
		return method;
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}
	
	public String getErrorCode()
	{
		return errorCode;
	}

	public WirelessApiPraseUtil(String json) {
		super();
		this.json = json;
		prase();
	}

	private void prase() {
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray arr = obj.optJSONArray("ret");
			String ret = arr != null ? (String) arr.opt(0) : null;
			if (ret != null) {
				// Strips the bracket-quote wrappers and splits on "::", e.g. "SUCCESS::ok" gives
				// errorCode "SUCCESS" and errorMsg "ok"; with no "::" both stay null and the
				// failure branch runs.
				String[] res = ret.replace("[\"", "").replace("\"]", "").split("::");
				if(res != null && res.length >= 2)
				{
					errorCode = res[0];
					errorMsg = res[1];
				}
				if (errorCode != null && errorCode.contains("SUCCESS")) {									
					data = obj.optString("data");
					if(data!=null && !data.trim().equals(""))
					{
						data = data.trim();
						isDoWirelessApiSuc = true;
					}
				}else{
					isDoWirelessApiSuc = false;
					if(arr.length() >1)
					{
						data = obj.optString("data");
						if(data!=null)
						{
							data = data.trim();
						}
						failType = ((String)arr.get(1)).split("::")[0];
					}
				}
			} else {
				isDoWirelessApiSuc = false;
			}

			// optString yields an empty string when "api" is absent.
			method = obj.optString("api");
		} catch (JSONException e) {
			e.printStackTrace();
			isDoWirelessApiSuc = false;
		}
		
	}
	
}
