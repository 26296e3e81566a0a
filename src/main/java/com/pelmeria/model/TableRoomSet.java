/*
 * Pairs a table with its room by id and name. All four fields are write-only here, because only
 * setters exist.
 */
package com.pelmeria.model;

public class TableRoomSet {
	private int room_id;
	private int table_id;
	private String room_name;
	private String table_name;

	public void setRoom_id(int room_id) {
		this.room_id = room_id;
	}

	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}
}
