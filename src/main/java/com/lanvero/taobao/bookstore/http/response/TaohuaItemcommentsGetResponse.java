/*
 * Converts the comment-list reply into a total comment count and a list of TaohuaItemComment beans
 * holding nick, date and text. The wrapper object is fetched with getJSONObject, so a missing
 * wrapper raises JSONException and ends as PRASE_ERROR. Inner levels use opt* reads and simply
 * stop when a section is absent.
 */
package com.lanvero.taobao.bookstore.http.response;

import com.lanvero.taobao.bookstore.domain.TaohuaItemComment;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.http.response.base.TaobaoBookStroeJsonResponse;
import com.lanvero.taobao.bookstore.log.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaohuaItemcommentsGetResponse extends TaobaoBookStroeJsonResponse {
	private static final long serialVersionUID = 3372296374933149525L;

	private int totalCommentsNum;
	private ArrayList<TaohuaItemComment> taohuaItemCommentList;

	public int getTotalCommentsNum() {
		return totalCommentsNum;
	}

	public void setTotalCommentsNum(int totalCommentsNum) {
		this.totalCommentsNum = totalCommentsNum;
	}

	public ArrayList<TaohuaItemComment> getTaohuaItemCommentList() {
		return taohuaItemCommentList;
	}

	public void setTaohuaItemCommentList(ArrayList<TaohuaItemComment> taohuaItemCommentList) {
		this.taohuaItemCommentList = taohuaItemCommentList;
	}

	@Override
	public String getApiMethodName() {
		return "taobao.taohua.itemcomments.get";
	}

	@Override
	protected void praseJsonDataResponse(String response) {

		try {
			JSONObject json = new JSONObject(response);
			JSONObject baseObj = json.getJSONObject("taohua_itemcomments_get_response");
			if (baseObj == null) {
				// 空数据
				apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.NO_DATA;
			} else {
				apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS;
				JSONObject res_obj = baseObj.optJSONObject("taohua_comments_result");
				if (res_obj != null) {
					// optInt gives 0 when the count is missing, and the count is stored even when
					// no comment array follows.
					totalCommentsNum = res_obj.optInt("total_comment_num");
					JSONObject items_obj = res_obj.optJSONObject("taohua_item_comments");
					if (items_obj != null) {
						// A fresh list replaces the old one whenever "taohua_item_comments"
						// exists, so an empty or missing array yields an empty list; if that
						// object or "taohua_comments_result" is absent, the list stays null on a
						// new instance.
						taohuaItemCommentList = new ArrayList<TaohuaItemComment>();
						JSONArray arr_obj = items_obj.optJSONArray("taohua_item_comment");
						if (arr_obj != null && arr_obj.length() > 0) {
							int l = arr_obj.length();
							for (int i = 0; i < l; i++) {
								JSONObject obj = arr_obj.optJSONObject(i);
								// Array slots that are not objects are skipped, so the list can be
								// shorter than the array.
								if (obj != null) {
									TaohuaItemComment bean = new TaohuaItemComment();
									bean.setUserNick(obj.optString("user_nick"));
									bean.setCommentDate(obj.optString("comment_date"));
									bean.setComment(obj.optString("comment"));
									taohuaItemCommentList.add(bean);
								}
							}
						}
					}
				}

			}
		} catch (JSONException e) {
			apiResponseCode = ITaobaoBookStroeResponse.TaobaoApiResponseCode.PRASE_ERROR;
			Log.printStackTrace(e);
		}
	}
}
