/*
 * Builds the parameters for the item search call. Each setter stores its value and puts it under
 * its wire key, and getParamMap adds the method name and returns the sorted map. Unset parameters
 * are simply absent. Repeated calls to one setter replace that key's value.
 */
package com.lanvero.taobao.bookstore.http.request;

import com.lanvero.taobao.bookstore.http.request.base.ITaobaoBookStroeRequest;

import java.util.TreeMap;

public class TaohuaItemsSearchRequest implements ITaobaoBookStroeRequest {

	private String keywords;

	private Long cid;

	private String sort;

	private Long pageNo;

	private Long pageSize;

	/**
	 * Sorted map; each key is present only after its setter runs.
	 */
	private TreeMap<String, String> map = new TreeMap<String, String>();
	public TaohuaItemsSearchRequest() {
		
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
		// String values go in as given, so a null keywords or sort is stored as a null value
		// (TreeMap allows it), while the Long setters store the text "null".
		map.put("keywords",keywords);
	}

	public String getKeywords() {
		return keywords;
	}

	public void setCid(Long cid) {
		this.cid = cid;
		map.put("cid",cid + "");
	}

	public Long getCid() {
		return cid;
	}

	public void setSort(String sort) {
		this.sort = sort;
		map.put("sort",sort);
	}

	public String getSort() {
		return sort;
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
		return "taobao.taohua.items.search";
	}


	/**
	 * Returns the live map; "method" is overwritten on every call.
	 */
	public TreeMap<String, String> getParamMap() {
		// With every setter called, the keys come out as cid, keywords, method, page_no,
		// page_size, sort.
		map.put("method",getApiMethodName());
		return map;
	}



}
