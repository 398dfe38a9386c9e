/*
 * Plain serializable record of one purchase order, filled through setters and read back through
 * getters. Only setPay_status does real work: it turns a status code into Chinese display text
 * before storing it, so getPay_status returns that text rather than the code. isBook starts true
 * until setBook changes it.
 */
package com.lanvero.taobao.bookstore.domain;

import java.io.Serializable;

public class Order implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String item_id;
	private String order_id;
	private String seller_nick;
	private String pic_url;

	/**
	 * Defaults to true, so an order never passed to setBook counts as a book.
	 */
	private boolean isBook = true;// 是否是图书

	public boolean isBook() {
		return isBook;
	}

	public void setBook(boolean isBook) {
		this.isBook = isBook;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	private String price;// 价格
	private String pay_status;
	private String modified;

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getSeller_nick() {
		return seller_nick;
	}

	public void setSeller_nick(String seller_nick) {
		this.seller_nick = seller_nick;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getPay_status() {
		return pay_status;
	}

	/**
	 * Known codes are replaced by display text, and both pay_suc and trade_suc become 交易成功, so the
	 * two can no longer be told apart. Any other code is stored as given, e.g. "refund" stays
	 * "refund". A null argument throws NullPointerException because equals is called on it.
	 */
	public void setPay_status(String payStatus) {
		if (payStatus.equals("wait_pay")) {
			pay_status = "等待买家付款";
		} else if (payStatus.equals("timeout_close")) {
			pay_status = "系统超时关闭";
		} else if (payStatus.equals("pay_suc")) {
			pay_status = "交易成功";
		} else if (payStatus.equals("uncreate_trade")) {
			pay_status = "没有创建外部交易(支付宝交易)";
		} else if (payStatus.equals("micropay_trade_close")) {
			pay_status = "交易被淘宝微支付关闭";
		} else if (payStatus.equals("alipay_trade_close")) {
			pay_status = "交易被支付宝关闭";
		} else if (payStatus.equals("trade_close")) {
			pay_status = "交易关闭";
		} else if (payStatus.equals("trade_suc")) {
			pay_status = "交易成功";
		} else {
			pay_status = payStatus;
		}
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}
}
