package com.lanvero.taobao.bookstore.http.response.base;

/**
 * 
 * 类名 ： ITaobaoBookStroeResponsePrase
 * 功能 ： 把返回的响应的json数据转化为对象
 */
public interface ITaobaoBookStroeResponsePrase {
	/** prase json response */
	public void praseJsonResponse(String response);

	/** prase xml response */
	public void praseXmlResponse(String response);
}
