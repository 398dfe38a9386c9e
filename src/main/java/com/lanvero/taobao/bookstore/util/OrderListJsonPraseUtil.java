/*
 * Parses one page of an order-list reply into Order objects when the object is built. The getters
 * then only read the fields that prase left behind: a success flag, the total count and the list.
 */
package com.lanvero.taobao.bookstore.util;

import com.lanvero.taobao.bookstore.domain.Order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: OrderListJsonPraseUtil
 * @Description: 解析订单列表（taobao.taohua.orders.get）的返回数据
 *
 * <pre>
 * {"taohua_orders_get_response":{
 *   "total_results":20,
 *   "orders":{"taohua_order":[{
 *     "order_id":"1001", "item_id":"4194413557", "title":"...", "price":"12.00",
 *     "pay_status":"wait_pay", "pic_url":"http://...", "seller_nick":"...",
 *     "modified":"2011-06-01 12:00:00"}]}}}
 * </pre>
 * Parsing runs in the constructor. A reply with error_response, or without the wrapper, is not
 * a success.
 */
public class OrderListJsonPraseUtil {

	private boolean isSuccess = false;
	private int orderSize = 0;
	private List<Order> orderList;

	public OrderListJsonPraseUtil(String json) {
		prase(json);
	}

	/**
	 * True when the reply holds the orders wrapper, even with no order in it.
	 */
	public boolean isSuccess() {
		return isSuccess;
	}

	/**
	 * The total number of the user's orders (total_results), not the size of this page.
	 */
	public int getOrderSize() {
		return orderSize;
	}

	/**
	 * The orders of this page, or null when the page holds none.
	 */
	public List<Order> getOrderList() {
		return orderList;
	}

	private void prase(String json) {
		if (json == null || json.trim().equals("")) {
			return;
		}
		try {
			JSONObject respObj = new JSONObject(json);
			// An error reply is checked first, so it never counts as success even if it also
			// carries the wrapper.
			if (respObj.has("error_response")) {
				return;
			}
			JSONObject baseObj = respObj.optJSONObject("taohua_orders_get_response");
			if (baseObj == null) {
				return;
			}
			// Set before the orders are read, so a reply with the wrapper but no orders still
			// counts as success, with a null list.
			isSuccess = true;
			// optInt gives 0 when total_results is missing or not a number.
			orderSize = baseObj.optInt("total_results");
			JSONObject ordersObj = baseObj.optJSONObject("orders");
			if (ordersObj == null) {
				return;
			}
			JSONArray arr = ordersObj.optJSONArray("taohua_order");
			if (arr == null || arr.length() == 0) {
				return;
			}
			List<Order> list = new ArrayList<Order>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				// Entries that are not JSON objects are skipped instead of failing the whole page.
				if (obj == null) {
					continue;
				}
				Order order = new Order();
				// optString returns "" for a missing field and the text "null" for a JSON null,
				// never a Java null.
				order.setOrder_id(obj.optString("order_id"));
				order.setItem_id(obj.optString("item_id"));
				order.setTitle(obj.optString("title"));
				order.setPrice(obj.optString("price"));
				// setPay_status turns the code into its display text and needs a non-null value.
				order.setPay_status(obj.optString("pay_status"));
				order.setPic_url(obj.optString("pic_url"));
				order.setSeller_nick(obj.optString("seller_nick"));
				order.setModified(obj.optString("modified"));
				list.add(order);
			}
			if (list.size() > 0) {
				// Stays null when every entry was skipped, matching the case of an empty array.
				orderList = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse error leaves no partial result: failure and no list.
			isSuccess = false;
			orderList = null;
		}
	}
}
