/*
 * Holds one room as an id and a name; Synclocaldata writes downloaded lists of rooms with addRoom.
 */
package com.pelmeria.model;

public class Room {
	private int room_id;
	private String room_name;

	public int getRoom_id() {
		return room_id;
	}

	public void setRoom_id(int room_id) {
		this.room_id = room_id;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}
}
