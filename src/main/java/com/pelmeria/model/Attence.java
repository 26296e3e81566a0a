/*
 * Holds one attendance entry as three ints: uid, date_in and date_out. date_out has a setter but
 * no getter here.
 */
package com.pelmeria.model;

public class Attence {
	private int uid;
	private int date_in;
	private int date_out;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getDate_in() {
		return date_in;
	}

	public void setDate_in(int date_in) {
		this.date_in = date_in;
	}

	public void setDate_out(int date_out) {
		this.date_out = date_out;
	}
}
