/*
 * Holds one staff account: id, userid, username, pwd and an int level. Synclocaldata records the
 * local staff maximum id in GlobalParam before fetching and writes the fetched list with addStaff.
 */
package com.pelmeria.model;

public class Staff {
	private int id;
	private int userid;
	private String username;
	private String pwd;
	private int level;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
