/*
 * Holds one timed dish price: id, userid, dishid, a BigDecimal price, and from/to time and day
 * strings. Synclocaldata records the local maximum id per language in GlobalParam before fetching,
 * then writes the fetched lists with addHappyHour.
 */
package com.pelmeria.model;

import java.math.BigDecimal;

public class HappyHour {
	private int id;
	private int userid;
	private int dishid;
	private BigDecimal price;
	/**
	 * The times and days are kept as raw strings; nothing here parses or orders them.
	 */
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

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getDishid() {
		return dishid;
	}

	public void setDishid(int dishid) {
		this.dishid = dishid;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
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
