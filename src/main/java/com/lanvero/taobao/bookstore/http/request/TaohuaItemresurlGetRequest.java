/*
 * Builds the parameters for taobao.taohua.itemresurl.get from a session, file type, item id and
 * position. Each setter mirrors its field into a sorted TreeMap, and getParamMap adds method and
 * returns that same map.
 */
package com.lanvero.taobao.bookstore.http.request;

import com.lanvero.taobao.bookstore.http.request.base.ITaobaoBookStroeRequest;

import java.util.TreeMap;

public class TaohuaItemresurlGetRequest implements ITaobaoBookStroeRequest {

	private String session;

	private String fileType;

	private Long itemId;

	private String position ;
	
	private TreeMap<String, String> map = new TreeMap<String, String>();
	public TaohuaItemresurlGetRequest() {
		
	}
    
	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
		map.put("session",session + "");
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
		// fileType goes through + "", so null becomes "null", while setPosition stores position
		// unchanged, null included.
		map.put("file_type",fileType + "");
	}

	public String getFileType() {
		return fileType;
	}
	public void setItemId(Long itemId) {
		this.itemId = itemId;
		map.put("item_id",itemId + "");
	}

	public Long getItemId() {
		return itemId;
	}

	public void setPosition(String position) {
		this.position = position;
		map.put("position",position);
	}

	public String getPosition() {
		return position;
	}

	public String getApiMethodName() {
		return "taobao.taohua.itemresurl.get";
	}


	/**
	 * Re-putting method on each call leaves one entry, whatever the number of calls.
	 */
	public TreeMap<String, String> getParamMap() {
		map.put("method",getApiMethodName());
		return map;
	}



}
