/*
 * Holds one table's id, status, names, room, position, order links and grouping data as plain
 * fields behind getters and setters. No method validates or relates the values, so each field
 * keeps what callers set, with ints and doubles starting at 0 and Strings at null.
 */
package com.pelmeria.model;

/**
 * Table table Model
 */
public class Table {
	private int m_tableid;
	private int m_tablestatus;
	private String m_tablename;
	private String m_tableroom;
	/**
	 * m_x and m_y are doubles with no range check, so any value, negatives and NaN included, is
	 * stored as given.
	 */
	private double m_x;
	private double m_y;
	private int m_roomid;
	/**
	 * m_tableorderid is an int, while order_code is a separate String; nothing here keeps the two
	 * consistent.
	 */
	private int m_tableorderid;
	private String m_activationcode;
	/**
	 * m_grouptablenames is one String and m_tablegroup an int; neither is derived from the other.
	 */
	private String m_grouptablenames;
	private int is_append;
	private String order_code;
	private int m_tablegroup; 
	private int ordering;
	/**
	 * m_orderstatus is kept apart from m_tablestatus, so changing one leaves the other unchanged.
	 */
	private int m_orderstatus;
	/**
	 * table_name2 is a second name String, independent of m_tablename.
	 */
	private String table_name2;

	public double getM_x() {
		return m_x;
	}

	public void setM_x(double m_x) {
		this.m_x = m_x;
	}

	public double getM_y() {
		return m_y;
	}

	public void setM_y(double m_y) {
		this.m_y = m_y;
	}

	public int getM_tablegroup() {
		return m_tablegroup;
	}

	public void setM_tablegroup(int m_tablegroup) {
		this.m_tablegroup = m_tablegroup;
	}

	public int getM_tableid() {
		return m_tableid;
	}

	public void setM_tableid(int m_tableid) {
		this.m_tableid = m_tableid;
	}

	public int getM_roomid() {
		return m_roomid;
	}

	public void setM_roomid(int m_roomid) {
		this.m_roomid = m_roomid;
	}

	public String getM_tablename() {
		return m_tablename;
	}

	public void setM_tablename(String m_tablename) {
		this.m_tablename = m_tablename;
	}

	public String getM_tableroom() {
		return m_tableroom;
	}

	public void setM_tableroom(String m_tableroom) {
		this.m_tableroom = m_tableroom;
	}

	public int getM_tablestatus() {
		return m_tablestatus;
	}

	public void setM_tablestatus(int m_tablestatus) {
		this.m_tablestatus = m_tablestatus;
	}

	public int getM_tableorderid() {
		return m_tableorderid;
	}

	public void setM_tableorderid(int m_tableorderid) {
		this.m_tableorderid = m_tableorderid;
	}

	public String getM_activationcode() {
		return m_activationcode;
	}

	public void setM_activationcode(String m_activationcode) {
		this.m_activationcode = m_activationcode;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setIs_append(int is_append) {
		this.is_append = is_append;
	}

	public int getIs_append() {
		return is_append;
	}

	public void setOrder_code(String order_code) {
		this.order_code = order_code;
	}

	public String getOrder_code() {
		return order_code;
	}

	public void setTable_name2(String table_name2) {
		this.table_name2 = table_name2;
	}

	public String getTable_name2() {
		return table_name2;
	}

	public int getM_orderstatus() {
		return m_orderstatus;
	}

	public void setM_orderstatus(int m_orderstatus) {
		this.m_orderstatus = m_orderstatus;
	}

	public String getM_grouptablenames() {
		return m_grouptablenames;
	}

	public void setM_grouptablenames(String m_grouptablenames) {
		this.m_grouptablenames = m_grouptablenames;
	}
}
