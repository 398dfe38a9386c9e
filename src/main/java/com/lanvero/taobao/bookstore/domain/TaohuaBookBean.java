/*
 * Book record as the store interface returns it. It is mostly strings and longs filled through
 * setters during parsing, plus an isBook flag. Many fields, such as size, suffix, the root and
 * second-level category, status, shop, seller and the counts, have setters but no getters, so this
 * class never reads them back.
 */
package com.lanvero.taobao.bookstore.domain;

import com.lanvero.taobao.bookstore.activity.basic.TaobaoDataBean;

/**
 * @ClassName: TaohuaBookBean
 * @Description: 书城接口返回的图书信息
 * 
 * 
 */
public class TaohuaBookBean extends TaobaoDataBean {

	/**
	 * A fixed id keeps serialized copies compatible while the fields do not change.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The numeric fields are primitives, so an unset value reads as 0, never null.
	 */
	private long itemId;// 图书ID
	private String title;// 书名
	private String author;// 作者
	private String publisher;// 出版社
	private String publishDate;// 出版日期
	private String description;// 简介
	private String picUrl;// 封面地址
	/**
	 * price is kept as the string received; nothing here parses or rounds it.
	 */
	private String price;// 价格
	private long favorite;// 喜欢数
	/**
	 * size is a string too, so any unit or format is left to whoever reads it.
	 */
	private String size;// 文件大小
	private String fileType;// 文件类型
	private String suffix;// 文件后缀
	private long docPages;// 页数
	private long rootCateId;// 一级分类ID
	private String rootCateName;// 一级分类名称
	private String twoLevelName;// 二级分类名称
	private long leafCateId;// 叶子分类ID
	private String leafCateName;// 叶子分类名称
	private String statusName;// 状态名称
	private String shopTitle;// 店铺名称
	private long sellerId;// 卖家ID
	private String sellerNick;// 卖家昵称
	private long viewCount;// 浏览数
	private long sellCount;// 销售数

	/**
	 * 默认为true; 列表末尾的"加载更多"项设为false
	 */
	private boolean isBook = true;// 是否是图书

	/**
	 * For an item with isBook false, the other fields are whatever the caller set, by default null
	 * or 0, so list code should test this flag before reading them.
	 */
	public boolean isBook() {
		return isBook;
	}

	public void setBook(boolean isBook) {
		this.isBook = isBook;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public long getFavorite() {
		return favorite;
	}

	public void setFavorite(long favorite) {
		this.favorite = favorite;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public long getDocPages() {
		return docPages;
	}

	public void setDocPages(long docPages) {
		this.docPages = docPages;
	}

	public void setRootCateId(long rootCateId) {
		this.rootCateId = rootCateId;
	}

	public void setRootCateName(String rootCateName) {
		this.rootCateName = rootCateName;
	}

	public void setTwoLevelName(String twoLevelName) {
		this.twoLevelName = twoLevelName;
	}

	public long getLeafCateId() {
		return leafCateId;
	}

	public void setLeafCateId(long leafCateId) {
		this.leafCateId = leafCateId;
	}

	public String getLeafCateName() {
		return leafCateName;
	}

	public void setLeafCateName(String leafCateName) {
		this.leafCateName = leafCateName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setShopTitle(String shopTitle) {
		this.shopTitle = shopTitle;
	}

	public void setSellerId(long sellerId) {
		this.sellerId = sellerId;
	}

	public void setSellerNick(String sellerNick) {
		this.sellerNick = sellerNick;
	}

	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}

	public void setSellCount(long sellCount) {
		this.sellCount = sellCount;
	}
}
