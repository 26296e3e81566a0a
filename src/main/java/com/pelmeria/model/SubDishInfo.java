/*
 * Holds a dish id with two text fields, two BigDecimal amounts, a memo and a position, all set and
 * read through plain accessors.
 */
package com.pelmeria.model;

import java.math.BigDecimal;

public class SubDishInfo {
	private int dishid;
	private String subinfo;
	/**
	 * subids is an unparsed String; nothing here splits or checks it.
	 */
	private String subids;
	/**
	 * addtionPrice and extraprice are kept apart and never summed here; both are null until set.
	 */
	private BigDecimal addtionPrice;
	private BigDecimal extraprice;
	private String memo;
	private int pos;

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getDishid() {
		return dishid;
	}

	public void setDishid(int dishid) {
		this.dishid = dishid;
	}

	public String getSubinfo() {
		return subinfo;
	}

	public void setSubinfo(String subinfo) {
		this.subinfo = subinfo;
	}

	public String getSubids() {
		return subids;
	}

	public void setSubids(String subids) {
		this.subids = subids;
	}

	public BigDecimal getAddtionPrice() {
		return addtionPrice;
	}

	public void setAddtionPrice(BigDecimal addtionPrice) {
		this.addtionPrice = addtionPrice;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public BigDecimal getExtraprice() {
		return extraprice;
	}

	public void setExtraprice(BigDecimal extraprice) {
		this.extraprice = extraprice;
	}
}
