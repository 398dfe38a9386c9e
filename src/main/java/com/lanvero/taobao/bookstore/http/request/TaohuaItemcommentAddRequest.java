/*
 * Builds the parameters for taobao.taohua.itemcomment.add from a session, a comment and an item
 * id. Each setter mirrors its field into a sorted TreeMap, and getParamMap adds method before
 * returning that same map.
 */
package com.lanvero.taobao.bookstore.http.request;

import com.lanvero.taobao.bookstore.http.request.base.ITaobaoBookStroeRequest;

import java.util.TreeMap;

public class TaohuaItemcommentAddRequest implements ITaobaoBookStroeRequest {

	private String session;

	private String comment;

	private Long itemId;

	
    private TreeMap<String, String> map = new TreeMap<String, String>();
	public TaohuaItemcommentAddRequest() {
		
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
		map.put("session",session + "");
	}

	public void setComment(String comment) {
		this.comment = comment;
		// Stored as given, so a null comment becomes a null map value, not the text "null" that
		// the session and item id setters produce.
		map.put("comment",comment);
	}

	public String getComment() {
		return comment;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
		map.put("item_id",itemId + "");
	}

	public Long getItemId() {
		return itemId;
	}


	public String getApiMethodName() {
		return "taobao.taohua.itemcomment.add";
	}


	public TreeMap<String, String> getParamMap() {
		map.put("method",getApiMethodName());
		return map;
	}



}
