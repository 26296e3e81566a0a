/*
 * Holds one menu time window: an id, a name, and from/to time and day strings, none of which are
 * parsed here. Synclocaldata writes lists of these per language with addMenuTime.
 */
package com.pelmeria.model;

public class MenuTime {
	private int id;
	private String name;
	private String fromTime;
	private String toTime;
	private String fromDay;
	private String toDay;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getToTime() {
		return toTime;
	}

	public void setToTime(String toTime) {
		this.toTime = toTime;
	}

	public String getFromDay() {
		return fromDay;
	}

	public void setFromDay(String fromDay) {
		this.fromDay = fromDay;
	}

	public String getToDay() {
		return toDay;
	}

	public void setToDay(String toDay) {
		this.toDay = toDay;
	}
}
