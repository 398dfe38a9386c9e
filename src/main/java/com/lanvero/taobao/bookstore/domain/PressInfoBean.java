/*
 * Serializable bean for one press or brand store holding id, name, search keyword and logo
 * address. Being Serializable lets it be put in a Bundle or an Intent extra.
 */
package com.lanvero.taobao.bookstore.domain;

import java.io.Serializable;

/**
 * @ClassName: PressInfoBean
 * @Description: 出版社(品牌书店)信息
 * 
 * 
 */
public class PressInfoBean implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;// 出版社名称
	private String keyword;// 搜索关键字
	private String logoPic;// logo图片地址

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getLogoPic() {
		return logoPic;
	}

	public void setLogoPic(String logoPic) {
		this.logoPic = logoPic;
	}
}
