/*
 * Plain mutable holder for the logged-in user's data: name, password, nick, and the sid,
 * topSession, token and time strings. Every field starts null and is set through its setter, with
 * no checks on any value.
 */
package com.lanvero.taobao.bookstore.domain;

/**
 * @ClassName: TaobaoUser
 * @Description: 登录用户信息
 * 
 * 
 */
public class TaobaoUser {

	private String name;// 用户名
	private String passWord;// 密码, 不保存到本地
	private String nick;
	private String sid;
	private String topSession;
	private String token;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getTopSession() {
		return topSession;
	}

	public void setTopSession(String topSession) {
		this.topSession = topSession;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
