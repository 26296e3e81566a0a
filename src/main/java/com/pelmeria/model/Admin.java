package com.pelmeria.model;

/**
 * Fields have no access modifier, so any class in com.pelmeria.model can read or write them
 * without the accessors.
 */
public class Admin {

	int userid;
	int dev;
	int ord; 
	int email;
	
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getDev() {
		return dev;
	}
	public void setDev(int dev) {
		this.dev = dev;
	}
	public int getOrd() {
		return ord;
	}
	public void setOrd(int ord) {
		this.ord = ord;
	}
	public int getEmail() {
		return email;
	}
	public void setEmail(int email) {
		this.email = email;
	}
	
	
}
