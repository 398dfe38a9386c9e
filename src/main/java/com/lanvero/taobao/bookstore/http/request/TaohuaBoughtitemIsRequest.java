/*
 * Builds the parameters for taobao.taohua.boughtitem.is: each setter stores its value as a string
 * in a TreeMap, and getParamMap adds the method name and returns that same map. The keys come back
 * sorted, as item_id, method, session.
 */
package com.lanvero.taobao.bookstore.http.request;

import com.lanvero.taobao.bookstore.http.request.base.ITaobaoBookStroeRequest;

import java.util.TreeMap;

public class TaohuaBoughtitemIsRequest implements ITaobaoBookStroeRequest {

	private String session;

	private Long itemId;

	
    private TreeMap<String, String> map = new TreeMap<String, String>();
	public TaohuaBoughtitemIsRequest() {
		
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
		map.put("session",session + "");
	}


	public void setItemId(Long itemId) {
		this.itemId = itemId;
		// Concatenating with "" turns a null id into the text "null" rather than leaving the key
		// out.
		map.put("item_id",itemId + "");
	}

	public Long getItemId() {
		return itemId;
	}


	public String getApiMethodName() {
		return "taobao.taohua.boughtitem.is";
	}


	public TreeMap<String, String> getParamMap() {
		map.put("method",getApiMethodName());
		return map;
	}



}
