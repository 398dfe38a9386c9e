/*
 * Builds the parameters for taobao.taohua.childcates.get by writing cate_id into a sorted TreeMap
 * as text.
 */
package com.lanvero.taobao.bookstore.http.request;

import com.lanvero.taobao.bookstore.http.request.base.ITaobaoBookStroeRequest;

import java.util.TreeMap;

public class TaohuaChildcatesGetRequest implements ITaobaoBookStroeRequest {


	private Long cateId;

	
	private TreeMap<String, String> map = new TreeMap<String, String>();
	public TaohuaChildcatesGetRequest() {
		
	}


	public void setCateId(Long cateId) {
		this.cateId = cateId;
		map.put("cate_id",cateId + "");
	}

	public Long getCateId() {
		return cateId;
	}
	public String getApiMethodName() {
		return "taobao.taohua.childcates.get";
	}


	/**
	 * Each call re-puts method, so repeated calls overwrite one key, and the caller gets the field
	 * itself, not a copy.
	 */
	public TreeMap<String, String> getParamMap() {
		map.put("method",getApiMethodName());
		return map;
	}



}
