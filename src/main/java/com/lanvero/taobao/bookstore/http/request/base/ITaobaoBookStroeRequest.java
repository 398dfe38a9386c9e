package com.lanvero.taobao.bookstore.http.request.base;

import java.util.TreeMap;

/**
 * Parameters come in a TreeMap, so iterating them always follows ascending key order.
 */
public interface ITaobaoBookStroeRequest {
	
	/**
	 * 获取请求参数
	 * 
	 * @return {@link TreeMap}
	 */
	public TreeMap<String, String> getParamMap();

	/**
	 * 获取API方法
	 * 
	 * @return {@link String}
	 */
	public String getApiMethodName();
}
