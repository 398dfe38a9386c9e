package com.lanvero.taobao.bookstore.domain;

import java.io.Serializable;

/**
 * @ClassName: Bookmark
 * @Description: 书签, 对应BOOKMARK表 (ID, BOOKID, INTRO, PAGE, TIME, READPROGRESS)
 * 
 * 
 */
public class Bookmark implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;// 书签ID, 新建的书签为null
	private Integer bookId;// 图书的本地ID
	private String intro;// 位置信息
	private Integer page;// 页码
	private String time;// 添加时间
	private String readProgress;// 阅读进度

	public Bookmark(Integer id, Integer bookId, String intro, Integer page, String time, String readProgress) {
		this.id = id;
		this.bookId = bookId;
		this.intro = intro;
		this.page = page;
		this.time = time;
		this.readProgress = readProgress;
	}

	public Bookmark(Integer bookId, String intro, Integer page, String time, String readProgress) {
		this.bookId = bookId;
		this.intro = intro;
		this.page = page;
		this.time = time;
		this.readProgress = readProgress;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getBookId() {
		return bookId;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReadProgress() {
		return readProgress;
	}

	public void setReadProgress(String readProgress) {
		this.readProgress = readProgress;
	}
}
