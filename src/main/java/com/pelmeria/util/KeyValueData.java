/*
 * Holds a key and value string pair, set only through the two-argument constructor.
 */
package com.pelmeria.util;

public class KeyValueData {
	private String key;
	private String value;

	public KeyValueData() {
	}

	public KeyValueData(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
