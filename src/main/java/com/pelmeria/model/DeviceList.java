/*
 * Carries one device record: a String device id, name and IP address, an int table id, device type
 * and online status, and a login time held as a String. Every member is a plain get/set pair with
 * no checks.
 */
package com.pelmeria.model;

public class DeviceList {
	/**
	 * The int id is separate from the String device_id, and both are stored exactly as given.
	 */
	private int id;
	private String device_id;
	private String device_name;
	private String device_ip;
	private int table_id;
	private int device_type;
	/**
	 * Kept as text, so no date format is parsed or checked here.
	 */
	private String login_time;
	private int online_status;
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}
	public String getDevice_name() {
		return device_name;
	}
	public void setDevice_ip(String device_ip) {
		this.device_ip = device_ip;
	}
	public String getDevice_ip() {
		return device_ip;
	}
	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}
	public int getTable_id() {
		return table_id;
	}
	public void setDevice_type(int device_type) {
		this.device_type = device_type;
	}
	public int getDevice_type() {
		return device_type;
	}
	public void setLogin_time(String login_time) {
		this.login_time = login_time;
	}
	public String getLogin_time() {
		return login_time;
	}
	public void setOnline_status(int online_status) {
		this.online_status = online_status;
	}
	public int getOnline_status() {
		return online_status;
	}
	
	
}
