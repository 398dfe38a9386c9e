/*
 * Maps the item-detail reply onto one TaohuaBookBean covering author, category ids and names,
 * price, size and publishing data. Parsing runs only on non-empty text. A missing top-level
 * wrapper yields NO_DATA and text that is not JSON yields PRASE_ERROR. Otherwise the code is
 * SUCESS, even if the inner detail object turns out to be absent.
 */
package com.lanvero.taobao.bookstore.http.response;

import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.http.response.base.TaobaoBookStroeJsonResponse;
import com.lanvero.taobao.bookstore.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TaohuaItemdetailGetResponse extends TaobaoBookStroeJsonResponse {

	/*
	 * "item_id": 4199964974, "status_name": "发布", "root_cate_id": 50005414,
	 * "root_cate_name": "图书杂志音像", "leaf_cate_id": 50007087, "leaf_cate_name":
	 * "教育考试", "title": "麦肯锡的组织：超越Intel法则", "description":
	 * "本书描述了一种新型的提高组织绩效的思维方式，对21世纪出现的一些组织的特征进行了分析。本书以麦肯锡和IBM为例，讲解了“超越奇异点”法则、“规模化”法则、“超越摩尔”法则、“组织远程性”法则的使用方法，将旧有管理技术的紧箍咒变成了未来组织的原则。",
	 * "publish_date": "20100301", "publisher": "清华大学出版社", "author": "...",
	 * "favorite": 2, "file_type": "jsp", "pic_url":
	 * "http://img.taohua.com/img/uploadimg/cover/p000/00/20/21be71688badd126.jpg<http://img.taohua.com/img/uploadimg/cover/p000/00/20/21be71688badd126.jpg>"
	 * , "price": "18.800000", "size": "193 MB" } } }
	 */

	private TaohuaBookBean taohuaBookBean;
	private final String tag = "TaohuaItemdetailGetResponse";

	public TaohuaItemdetailGetResponse() {
		super();
	}

	@Override
	public String getApiMethodName() {
		return "taobao.taohua.itemdetail.get";
	}

	@Override
	protected void praseJsonDataResponse(String response) {
		// The tag and method name are joined without a separator, giving
		// "TaohuaItemdetailGetResponsetaobao.taohua.itemdetail.get".
		Log.i(tag + getApiMethodName(), "praseJsonDataResponse,response");

		// For null or empty text no branch runs, so apiResponseCode and taohuaBookBean keep their
		// previous values.
		if (response != null && !response.equals("")) {
			try {
				JSONObject respObj = new JSONObject(response);
				JSONObject baseObj = respObj.optJSONObject("taohua_itemdetail_get_response");

				if (baseObj == null) {
					// 空数据
					apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.NO_DATA;
				} else {
					// SUCESS is set before the detail object is checked, so a reply lacking
					// "taohua_item_detail" still counts as success while getTaohuaBookBean stays
					// null on a fresh instance.
					apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS;

					JSONObject obj = baseObj.optJSONObject("taohua_item_detail");
					if (obj != null) {
						// Each detail object that is present creates a new bean and replaces any
						// earlier one; missing text fields become empty strings and missing
						// numbers become 0.
						taohuaBookBean = new TaohuaBookBean();
						taohuaBookBean.setAuthor(obj.optString("author"));
						taohuaBookBean.setDescription(obj.optString("description"));
						taohuaBookBean.setFavorite(obj.optLong("favorite"));
						taohuaBookBean.setFileType(obj.optString("file_type"));
						taohuaBookBean.setItemId(obj.optLong("item_id"));
						taohuaBookBean.setLeafCateId(obj.optLong("leaf_cate_id"));
						taohuaBookBean.setLeafCateName(obj.optString("leaf_cate_name"));
						taohuaBookBean.setPicUrl(obj.optString("pic_url"));
						// Price and size stay as the strings sent, for example "18.800000" and
						// "193 MB", so callers must parse or format them themselves.
						taohuaBookBean.setPrice(obj.optString("price"));
						taohuaBookBean.setRootCateId(obj.optLong("root_cate_id"));
						taohuaBookBean.setRootCateName(obj.optString("root_cate_name"));
						taohuaBookBean.setSize(obj.optString("size"));
						taohuaBookBean.setStatusName(obj.optString("status_name"));
						taohuaBookBean.setTitle(obj.optString("title"));
						taohuaBookBean.setPublishDate(obj.optString("publish_date"));
						taohuaBookBean.setPublisher(obj.optString("publisher"));
						
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// 解析错误
				apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.PRASE_ERROR;
			}
		}

	}

	public TaohuaBookBean getTaohuaBookBean() {
		return taohuaBookBean;
	}

	public void setTaohuaBookBean(TaohuaBookBean taohuaBookBean) {
		this.taohuaBookBean = taohuaBookBean;
	}

}
