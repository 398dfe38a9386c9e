/*
 * Mutable holder for one book review: the reviewer's nick, the date as a string and the text. The
 * fields are null until set, and nothing is validated or parsed.
 */
package com.lanvero.taobao.bookstore.domain;

/**
 * @ClassName: TaohuaItemComment
 * @Description: 图书评论
 * 
 * 
 */
public class TaohuaItemComment {

	private String userNick;// 评论人昵称
	private String commentDate;// 评论时间
	private String comment;// 评论内容

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
