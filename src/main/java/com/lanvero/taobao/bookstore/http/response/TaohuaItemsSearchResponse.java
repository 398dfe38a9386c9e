/*
 * Turns a search reply into the server's total hit count and a list of TaohuaBookBean entries, one
 * for each readable array element. Empty text is ignored and a missing top wrapper gives NO_DATA.
 * Unreadable JSON gives PRASE_ERROR. A present wrapper gives SUCESS however many items follow, and
 * inner sections are read with opt* calls, so absent sections only leave fields at their defaults.
 */
package com.lanvero.taobao.bookstore.http.response;

import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.http.response.base.TaobaoBookStroeJsonResponse;
import com.lanvero.taobao.bookstore.log.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaohuaItemsSearchResponse extends TaobaoBookStroeJsonResponse {
	/*
	 * {"taohua_items_search_response":{ "search_items_result":{
	 * "total_item":32174, "taohua_search_items":{ "taohua_search_item":[ {
	 * "favorite":0, "author":"...", "publish_date":"20070301", "publisher":"中国海洋大学出版社"
	 * , "item_id":4194413557, "root_cate_id":50002804, "pic_url":
	 * "http://img.taohua.com/img/uploadimg/cover/p000/00/00/00abfeea8ec7d6ce.jpg"
	 * , "title":"带本书去欧洲", "two_level_name":"旅游", "suffix":"pdf",
	 * "description":"...", "shop_title":"...", "seller_id":57456662,
	 * "seller_nick":"...", "price":"12", "doc_pages":60, "view_count":80,
	 * "sell_count":0, "size":32 } ] }}
	 * 
	 * }}
	 */

	private int totalItems;
	/**
	 * This stays null until a reply containing "search_items_result" is parsed; after that, an
	 * empty list means there are no hits in this reply.
	 */
	private ArrayList<TaohuaBookBean> mTaohuaBookBeanList;

	private final String tag = "TaohuaItemsSearchResponse";

	public TaohuaItemsSearchResponse() {
		super();
	}

	public int getTotalItems() {
		return totalItems;
	}

	public ArrayList<TaohuaBookBean> getTaohuaBookBeanList() {
		return mTaohuaBookBeanList;
	}

	@Override
	public String getApiMethodName() {
		return "taobao.taohua.items.search";
	}

	@Override
	protected void praseJsonDataResponse(String response) {

		// The tag and method name are joined directly, giving
		// "TaohuaItemsSearchResponsetaobao.taohua.items.search".
		Log.i(tag + getApiMethodName(), "praseJsonDataResponse,response");

		// Null or empty text skips parsing and leaves every field and apiResponseCode unchanged.
		if (response != null && !response.equals("")) {
			try {
				JSONObject respObj = new JSONObject(response);
				JSONObject baseObj = respObj.optJSONObject("taohua_items_search_response");
				if (baseObj == null) {
					// 空数据
					apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.NO_DATA;
				} else {
					apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS;

					JSONObject res_obj = baseObj.optJSONObject("search_items_result");
					if (res_obj != null) {
						// totalItems counts all matches on the server, for example 32174 in the
						// sample, while the list holds only the items sent in this reply.
						totalItems = res_obj.optInt("total_item");
						// The list is rebuilt here before the item array is looked up. A result
						// without "taohua_search_items" therefore yields an empty list rather than
						// null, and parsing again does not append to earlier results.
						mTaohuaBookBeanList = new ArrayList<TaohuaBookBean>();
						JSONObject items_obj = res_obj.optJSONObject("taohua_search_items");
						if (items_obj != null) {
							JSONArray arr_obj = items_obj.optJSONArray("taohua_search_item");
							if (arr_obj != null && arr_obj.length() > 0) {
								int l = arr_obj.length();
								for (int i = 0; i < l; i++) {
									JSONObject obj = arr_obj.optJSONObject(i);
									// Non-object array slots are skipped; missing numeric fields
									// become 0 and missing text fields become empty strings.
									if (obj != null) {
										TaohuaBookBean bean = new TaohuaBookBean();
										bean.setFavorite(obj.optLong("favorite"));
										bean.setAuthor(obj.optString("author"));
										bean.setPublishDate(obj.optString("publish_date"));
										bean.setPublisher(obj.optString("publisher"));
										bean.setItemId(obj.optLong("item_id"));
										bean.setRootCateId(obj.optLong("root_cate_id"));
										bean.setPicUrl(obj.optString("pic_url"));
										bean.setTitle(obj.optString("title"));
										bean.setTwoLevelName(obj.optString("two_level_name"));
										bean.setSuffix(obj.optString("suffix"));
										bean.setDescription(obj.optString("description"));
										bean.setShopTitle(obj.optString("shop_title"));
										bean.setSellerId(obj.optLong("seller_id"));
										bean.setSellerNick(obj.optString("seller_nick"));
										bean.setPrice(obj.optString("price"));
										bean.setDocPages(obj.optLong("doc_pages"));
										bean.setViewCount(obj.optLong("view_count"));
										bean.setSellCount(obj.optLong("sell_count"));
										// "size" is read with optString, so the numeric 32 in the
										// sample arrives as the string "32".
										bean.setSize(obj.optString("size"));
										mTaohuaBookBeanList.add(bean);
									}
								}
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// 解析错误
				apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.PRASE_ERROR;
			}
		}

	}
}
