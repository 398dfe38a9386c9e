/*
 * Id and name pair for one hot-recommendation category; the id is kept as a string, unlike
 * TaohuaCategory's long id.
 */
package com.lanvero.taobao.bookstore.domain;

/**
 * @ClassName: TopRecommendationsBean
 * @Description: 热门推荐分类
 * 
 * 
 */
public class TopRecommendationsBean {

	private String id;// 分类ID
	private String name;// 分类名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
