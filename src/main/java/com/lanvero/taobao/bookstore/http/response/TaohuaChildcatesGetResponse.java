/*
 * Turns the child-category reply into a total count and a list of TaohuaCategory beans. Parsing
 * runs only on non-empty text. A missing wrapper object gives NO_DATA and text that is not JSON
 * gives PRASE_ERROR. Otherwise SUCESS is set before the nested fields are read with opt* calls
 * that do not throw.
 */
package com.lanvero.taobao.bookstore.http.response;

import com.lanvero.taobao.bookstore.domain.TaohuaCategory;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.http.response.base.TaobaoBookStroeJsonResponse;
import com.lanvero.taobao.bookstore.log.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaohuaChildcatesGetResponse extends TaobaoBookStroeJsonResponse {

	/*
	 * "total_cates": 1367182, "taohua_categories": { "taohua_category": [ {
	 * "cate_id": 50027822, "cate_level": 5, "name": "QQ宠物", "parent_id":
	 * 50006704, "sort_order": 1 } ] } }
	 */

	// 所有子分类的总数
	private int totalCates;
	// 子分类数组列表
	private ArrayList<TaohuaCategory> mTaohuaCategoryList;

	private final String tag = "TaohuaChildcatesGetResponse";

	public TaohuaChildcatesGetResponse() {
		super();
	}

	@Override
	public String getApiMethodName() {
		return "taobao.taohua.childcates.get";
	}

	@Override
	protected void praseJsonDataResponse(String response) {

		// The log tag joins the class tag and the method name with no separator, giving
		// "TaohuaChildcatesGetResponsetaobao.taohua.childcates.get".
		Log.i(tag + getApiMethodName(), "praseJsonDataResponse,response");

		// For null or empty text nothing is parsed, so apiResponseCode keeps whatever value it had
		// before this call.
		if (response != null && !response.equals("")) {
			try {
				JSONObject respObj = new JSONObject(response);
				JSONObject childcatesGetJO = respObj.optJSONObject("taohua_childcates_get_response");
				if (childcatesGetJO == null) {
					// 空数据
					apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.NO_DATA;
				} else {
					apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS;
					JSONObject categoriesJO = childcatesGetJO.optJSONObject("taohua_categories");
					// optInt gives 0 when "total_cates" is absent; the value can be far larger
					// than the parsed list, as in the sample with 1367182 against one entry.
					totalCates = childcatesGetJO.optInt("total_cates");
					if (categoriesJO != null) {

						JSONArray arr = categoriesJO.optJSONArray("taohua_category");
						if (arr != null) {
							int l = arr.length();
							for (int i = 0; i < l; i++) {
								JSONObject categorie = arr.optJSONObject(i);
								if (categorie != null) {
									TaohuaCategory bean = new TaohuaCategory();
									bean.setCateId(categorie.optLong("cate_id"));
									bean.setCateLevel(categorie.optLong("cate_level"));
									bean.setName(categorie.optString("name"));
									bean.setParentId(categorie.optLong("parent_id"));
									bean.setSortOrder(categorie.optLong("sort_order"));
									// The list is created lazily on the first valid entry, so
									// getTaohuaCategoryList returns null, not an empty list, when
									// nothing was parsed; it is never cleared, so a second parse
									// on the same instance appends to it.
									if (mTaohuaCategoryList == null) {
										mTaohuaCategoryList = new ArrayList<TaohuaCategory>();
									}
									mTaohuaCategoryList.add(bean);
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

	public int getTotalCates() {
		return totalCates;
	}

	public ArrayList<TaohuaCategory> getTaohuaCategoryList() {
		return mTaohuaCategoryList;
	}

}
