/*
 * Builds the parameters for taobao.taohua.previewurl.get, which takes no session: the file type,
 * item id and position are mirrored into a sorted TreeMap, and getParamMap adds method.
 */
package com.lanvero.taobao.bookstore.http.request;

import com.lanvero.taobao.bookstore.http.request.base.ITaobaoBookStroeRequest;

import java.util.TreeMap;

public class TaohuaPreviewurlGetRequest implements ITaobaoBookStroeRequest {

	private String fileType;

	private Long itemId;

	private String position ;
	
	private TreeMap<String, String> map = new TreeMap<String, String>();
	public TaohuaPreviewurlGetRequest() {
		
	}
    
	public void setFileType(String fileType) {
		this.fileType = fileType;
		// Unlike the item id, this value is stored unchanged, so null leaves a null map value
		// rather than the text "null".
		map.put("file_type",fileType);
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
		return "taobao.taohua.previewurl.get";
	}

	public TreeMap<String, String> getParamMap() {
		map.put("method",getApiMethodName());
		return map;
	}



}
