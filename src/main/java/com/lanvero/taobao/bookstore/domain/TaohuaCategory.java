/*
 * Category node with id, level, name, parent id and sort order. Only the id and name can be read
 * back; the other three are write-only, and the numeric fields are 0 until set.
 */
package com.lanvero.taobao.bookstore.domain;

/**
 * @ClassName: TaohuaCategory
 * @Description: 图书分类
 * 
 * 
 */
public class TaohuaCategory {

	private long cateId;// 分类ID
	private long cateLevel;// 分类级别
	private String name;// 分类名称
	private long parentId;// 父分类ID
	private long sortOrder;// 排序

	public long getCateId() {
		return cateId;
	}

	public void setCateId(long cateId) {
		this.cateId = cateId;
	}

	public void setCateLevel(long cateLevel) {
		this.cateLevel = cateLevel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public void setSortOrder(long sortOrder) {
		this.sortOrder = sortOrder;
	}
}
