/*
 * Pairs a String with an int; the only constructor takes both, and the setters may replace either
 * later.
 */
package com.pelmeria.model;

public class RemoteCallEx {
	private String _remotecall;
	private int _ord;

	public RemoteCallEx(String rc, int ord) {
		this._remotecall = rc;
		this._ord = ord;
	}
 
	public String get_remotecall() {
		return _remotecall;
	}

	public void set_remotecall(String _remotecall) {
		this._remotecall = _remotecall;
	}

	public int get_ord() {
		return _ord;
	}

	public void set_ord(int _ord) {
		this._ord = _ord;
	}
}
