/*
 * Builds the parameters for taobao.taohua.item.like: setItemId records item_id as text, and
 * getParamMap adds method to the same sorted map.
 */
package com.lanvero.taobao.bookstore.http.request;

import com.lanvero.taobao.bookstore.http.request.base.ITaobaoBookStroeRequest;

import java.util.TreeMap;

public class TaohuaItemLikeRequest implements ITaobaoBookStroeRequest {

	private Long itemId;
	
    private TreeMap<String, String> map = new TreeMap<String, String>();
	public TaohuaItemLikeRequest() {
		
	}
    
	public void setItemId(Long itemId) {
		this.itemId = itemId;
		// A null id is stored as the text "null".
		map.put("item_id",itemId + "");
	}

	public Long getItemId() {
		return itemId;
	}
	
	public String getApiMethodName() {
		return "taobao.taohua.item.like";
	}


	public TreeMap<String, String> getParamMap() {
		map.put("method",getApiMethodName());
		return map;
	}



}
