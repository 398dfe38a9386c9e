package com.lanvero.taobao.bookstore.http.response.base;

/**
 * 
 * 类名 ： ITaobaoBookStroeResponse
 * 功能 ： 服务端返回的响应的接口类
 */
public interface ITaobaoBookStroeResponse extends ITaobaoBookStroeResponsePrase {
	/** 
	 * 
	 * 枚举类型  ： taobao 服务端返回的error_respose或解析过程得到的错误信息编码
	 * 
	 */
	public enum TaobaoApiResponseCode {
		/** 获取正常数据 */
		SUCESS,
		
		/** 请求处理正常，但无数据 */
		NO_DATA, 
		
		/** 服务端返回错误 */
		SERVER_ERROR, 
		
		/** 客户端解析响应失败 */
		PRASE_ERROR
	}
	
	/** 获取响应编码 */
	public TaobaoApiResponseCode getResponseCode();

	/** 获取错误描述 */
	public String getErrMsg();

	/** 获取子编码的描述 */
	public String getSubErrMsg();

	/** 获取错误编码 */
	public String getServerErrCode();
}
