/*
 * Holds one takeaway record: m_tableid, number, name, phone, address and an int result. Each field
 * has a plain getter and setter, with no checks on any value.
 */
package com.pelmeria.model;

public class Takeaway {
	private int m_tableid;
	private int number;
	private String address;
	private String name;
	private String phone;
	private int result;

	public int getM_tableid() {
		return m_tableid;
	}

	public void setM_tableid(int m_tableid) {
		this.m_tableid = m_tableid;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
