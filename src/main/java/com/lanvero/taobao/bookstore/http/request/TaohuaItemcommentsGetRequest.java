/*
 * Builds the parameters for the call that gets an item's comments. Each setter stores its value
 * and also puts it, as a string, under its wire key. getParamMap then adds the method name and
 * returns the sorted map. Only the keys whose setters ran are sent.
 */
package com.lanvero.taobao.bookstore.http.request;

import com.lanvero.taobao.bookstore.http.request.base.ITaobaoBookStroeRequest;

import java.util.TreeMap;

public class TaohuaItemcommentsGetRequest implements ITaobaoBookStroeRequest {

	private Long itemId;

	private Long pageNo;

	private Long pageSize;

	/**
	 * Sorted map; each key is present only after its setter runs.
	 */
	private TreeMap<String, String> map = new TreeMap<String, String>();
	public TaohuaItemcommentsGetRequest() {
		
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
		// itemId + "" turns null into the text "null", so passing null stores that text rather
		// than removing the key.
		map.put("item_id",itemId + "");
	}

	public Long getItemId() {
		return itemId;
	}

	public void setPageNo(Long pageNo) {
		this.pageNo = pageNo;
		map.put("page_no",pageNo + "");
	}

	public Long getPageNo() {
		return pageNo;
	}

	public void setPageSize(Long pageSize) {
		this.pageSize = pageSize;
		map.put("page_size",pageSize + "");
	}

	public Long getPageSize() {
		return pageSize;
	}

	public String getApiMethodName() {
		return "taobao.taohua.itemcomments.get";
	}


	/**
	 * Returns the live map; "method" is overwritten on every call.
	 */
	public TreeMap<String, String> getParamMap() {
		// TreeMap keeps the keys sorted, so after all three setters the order is item_id, method,
		// page_no, page_size.
		map.put("method",getApiMethodName());
		return map;
	}



}
