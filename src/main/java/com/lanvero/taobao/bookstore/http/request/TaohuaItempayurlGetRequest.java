/*
 * Builds the parameters for taobao.taohua.itempayurl.get: the session and item id go into a sorted
 * TreeMap as text, and getParamMap adds method before returning that map.
 */
package com.lanvero.taobao.bookstore.http.request;

import com.lanvero.taobao.bookstore.http.request.base.ITaobaoBookStroeRequest;

import java.util.TreeMap;

public class TaohuaItempayurlGetRequest implements ITaobaoBookStroeRequest {

	private String session;

	private Long itemId;

	
    private TreeMap<String, String> map = new TreeMap<String, String>();
	public TaohuaItempayurlGetRequest() {
		
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
		// Concatenating with "" turns a null session into the text "null" rather than omitting the
		// key.
		map.put("session",session + "");
	}


	public void setItemId(Long itemId) {
		this.itemId = itemId;
		map.put("item_id",itemId + "");
	}

	public Long getItemId() {
		return itemId;
	}

	public String getApiMethodName() {
		return "taobao.taohua.itempayurl.get";
	}

	public TreeMap<String, String> getParamMap() {
		map.put("method",getApiMethodName());
		return map;
	}

}
