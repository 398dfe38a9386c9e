/*
 * Checked exception for failed interface calls. It carries only an optional message, with no cause
 * or code.
 */
package com.lanvero.taobao.bookstore.exception;

/**
 * @ClassName: ApiException
 * @Description: 接口调用异常(网络异常、自动登录失败、接口名为空等)
 * 
 * 
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiException() {
		super();
	}

	public ApiException(String message) {
		super(message);
	}
}
