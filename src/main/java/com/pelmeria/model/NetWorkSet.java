/*
 * Holds the POS connection setting. SetupIpDialog reads ip and port as strings, replaces both and
 * saves the same object, so instruct, type and staffid carry over unchanged. instruct and type
 * have setters only.
 */
package com.pelmeria.model;

public class NetWorkSet {
	private String ip;
	private String port;
	private int instruct;
	private int type;
	private int staffid;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setInstruct(int instruct) {
		this.instruct = instruct;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStaffid() {
		return staffid;
	}

	public void setStaffid(int staffid) {
		this.staffid = staffid;
	}
}
