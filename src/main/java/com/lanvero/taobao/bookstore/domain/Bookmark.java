/*
 * Bookmark record with no setters: every value is fixed by a constructor, one taking the stored id
 * and one for a bookmark not yet saved.
 */
package com.lanvero.taobao.bookstore.domain;

/**
 * @ClassName: Bookmark
 * @Description: 书签, 对应BOOKMARK表 (ID, BOOKID, INTRO, PAGE, TIME, READPROGRESS)
 * 
 * 
 */
public class Bookmark {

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

	/**
	 * Leaves id null, so getId returns null until the bookmark is rebuilt with the six-argument
	 * constructor.
	 */
	public Bookmark(Integer bookId, String intro, Integer page, String time, String readProgress) {
		this.bookId = bookId;
		this.intro = intro;
		this.page = page;
		this.time = time;
		this.readProgress = readProgress;
	}

	/**
	 * The getters return the boxed Integer fields, so callers must check for null before unboxing.
	 */
	public Integer getId() {
		return id;
	}

	public Integer getBookId() {
		return bookId;
	}

	public String getIntro() {
		return intro;
	}

	public Integer getPage() {
		return page;
	}

	public String getTime() {
		return time;
	}

	public String getReadProgress() {
		return readProgress;
	}
}
