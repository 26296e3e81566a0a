/*
 * Holds the state of one dish in a display or selection list: name and id, selected and shown
 * flags, copy count, discount values, additions as text and id lists, and four BigDecimal amounts.
 * All four amounts start at zero rather than null. The class computes nothing;
 * dish_all_price_after and addtiontotalprice hold only what their setters receive.
 */
package com.pelmeria.model;

import java.math.BigDecimal;

public class DishShow {

	private String dish_name;
	private int dish_id;
	/**
	 * Booleans default to false and ints to 0, so a new instance is unselected, not shown and has
	 * zero copies.
	 */
	private boolean dish_selected;
	/**
	 * Starts at zero, so getDish_price returns 0 rather than null before any set; passing null to
	 * the setter still stores null.
	 */
	private BigDecimal dish_price = new BigDecimal(0);

	private int dish_copies;

	private int dish_discount;
	/**
	 * addtionlist is reachable through two accessor pairs, getAddtionlist/setAddtionlist and
	 * getAddtion/setAddtion, and a write through either is seen by both.
	 */
	private String addtionlist;
	/**
	 * A String like addtionlist; it is not parsed or checked against addtionlist here.
	 */
	private String addtionidsList;
	/**
	 * addtiontotalprice, dish_all_price_after and extra_price likewise start at zero.
	 */
	private BigDecimal addtiontotalprice = new BigDecimal(0);
	private BigDecimal dish_all_price_after = new BigDecimal(0);
	private String dish_extra;
	private boolean dish_show;
	private int discount_pos;
	private BigDecimal extra_price = new BigDecimal(0);
	private int category_id;
private String itemCode;

	private String discountItem;
	private int is_fixcost;
    private int printer_id;
	private int soldout;

	public BigDecimal getExtra_price() {
		return extra_price;
	}

	public void setExtra_price(BigDecimal extra_price) {
		this.extra_price = extra_price;
	}

	/**
	 * Boolean accessors use the is prefix, so JavaBeans introspection sees the properties
	 * dish_show and dish_selected.
	 */
	public boolean isDish_show() {
		return dish_show;
	}

	public void setDish_show(boolean dish_show) {
		this.dish_show = dish_show;
	}

	public int getDiscount_pos() {
		return discount_pos;
	}

	public void setDiscount_pos(int discount_pos) {
		this.discount_pos = discount_pos;
	}

	public String getAddtionlist() {
		return addtionlist;
	}

	public void setAddtionlist(String addtionlist) {
		this.addtionlist = addtionlist;
	}



	public String getAddtionidsList() {
		return addtionidsList;
	}

	public void setAddtionidsList(String addtionidsList) {
		this.addtionidsList = addtionidsList;
	}

	public BigDecimal getAddtiontotalprice() {
		return addtiontotalprice;
	}

	public void setAddtiontotalprice(BigDecimal addtiontotalprice) {
		this.addtiontotalprice = addtiontotalprice;
	}

	public String getDish_name() {
		return dish_name;
	}

	public void setDish_name(String dish_name) {
		this.dish_name = dish_name;
	}

	public int getDish_id() {
		return dish_id;
	}

	public void setDish_id(int dish_id) {
		this.dish_id = dish_id;
	}

	public boolean isDish_selected() {
		return dish_selected;
	}

	public void setDish_selected(boolean dish_selected) {
		this.dish_selected = dish_selected;
	}

	public BigDecimal getDish_price() {
		return dish_price;
	}

	public void setDish_price(BigDecimal dish_price) {
		this.dish_price = dish_price;
	}

	public int getDish_copies() {
		return dish_copies;
	}

	public void setDish_copies(int dish_copies) {
		this.dish_copies = dish_copies;
	}

	/**
	 * Alias of getAddtionlist that returns the same addtionlist field.
	 */
	public String getAddtion() {
		return addtionlist;
	}

	/**
	 * Alias of setAddtionlist that overwrites the same field.
	 */
	public void setAddtion(String addtionlist) {
		this.addtionlist = addtionlist;
	}

	public BigDecimal getDish_all_price_after() {
		return dish_all_price_after;
	}

	public void setDish_all_price_after(BigDecimal dish_all_price_after) {
		this.dish_all_price_after = dish_all_price_after;
	}

	public int getDish_discount() {
		return dish_discount;
	}

	public void setDish_discount(int dish_discount) {
		this.dish_discount = dish_discount;
	}

	public String getDish_extra() {
		return dish_extra;
	}

	public void setDish_extra(String dish_extra) {
		this.dish_extra = dish_extra;
	}

	public int getPrinter_id() {
		return printer_id;
	}

	public void setPrinter_id(int printer_id) {
		this.printer_id = printer_id;
	}
	public void setDiscountItem(String discountItem) {
		this.discountItem = discountItem;
	}
	public String getDiscountItem() {
		return discountItem;
	}
	public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	public void setIs_fixcost(int is_fixcost) {
		this.is_fixcost = is_fixcost;
	}
	public int getIs_fixcost() {
		return is_fixcost;
	}
    public void setSoldout(int soldout) {
        this.soldout = soldout;
    }
    public int getSoldout() {
        return soldout;
    }
	public int getCategory_id() {
		return category_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
}
