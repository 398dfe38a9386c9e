/*
 * Gathers paging, trade status and date range for an order list query. Each setter writes its
 * value into the shared TreeMap under a snake_case key, then stores the field. Only keys whose
 * setters were called appear in the map.
 */
package com.lanvero.taobao.bookstore.http.request;

import com.lanvero.taobao.bookstore.http.request.base.ITaobaoBookStroeRequest;

import java.util.TreeMap;

public class TaohuaGetOrderListRequest implements ITaobaoBookStroeRequest {

	private int page_no ;

	private String trade_status ;

	private int page_size;

	private String start_date ;

	private String end_date ;
	
	private TreeMap<String, String> map = new TreeMap<String, String>();
	public TaohuaGetOrderListRequest() {
		
	}
    
	public int getPage_no() {
		return page_no;
	}

	public void setPage_no(int pageNo) {
		// String.valueOf writes the int as decimal text, so 3 becomes "3"; if this setter is never
		// called, page_no is absent from the map although the field reads 0.
		map.put("page_no", String.valueOf(pageNo));
		this.page_no = pageNo;
	}

	public String getTrade_status() {
		return trade_status;
	}

	public void setTrade_status(String tradeStatus) {
		map.put("trade_status", tradeStatus);
		this.trade_status = tradeStatus;
	}
    public int getPage_size() {
		return page_size;
	}

	public void setPage_size(int pageSize) {
		map.put("page_size", String.valueOf(pageSize));
		this.page_size = pageSize;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String startDate) {
		map.put("start_date", startDate);
		this.start_date = startDate;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String endDate) {
		map.put("end_date", endDate);
		this.end_date = endDate;
	}

	public String getApiMethodName() {
		return "taobao.taohua.orders.get";
	}

	/**
	 * Returns the map as the setters left it; no method entry is added here, unlike the sibling
	 * request classes.
	 */
	public TreeMap<String, String> getParamMap() {
		return map;
	}



}
