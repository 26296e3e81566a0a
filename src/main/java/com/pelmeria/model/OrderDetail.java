/*
 * Serializable line of an order: order id, dish id and name, several BigDecimal amounts, counts,
 * status, discount values, additions as text and ids, memo, start time, and md5 strings used with
 * is_combo. Every method is a plain get/set pair, plus a static accessor for the serial version,
 * and no field is derived from another here. ComboCategoryItem in this package holds a List of
 * these as its comboOrderDetails.
 */
package com.pelmeria.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderDetail implements Serializable{

	/**
	 * Fixed at 1L and also returned by getSerialversionuid; changing it makes streams written with
	 * the old value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String order_id;
	private int dish_id;
	private String dish_name;
	private String dish_additons;
	/**
	 * price, dish_price, dish_addition_price, dish_discount_real and extra_price are all
	 * BigDecimal and null until set, unlike DishShow where the matching amounts start at zero, so
	 * any code summing them has to handle null.
	 */
	private BigDecimal price;
	private String dish_memo;
	private BigDecimal dish_price;
	private BigDecimal dish_addition_price;
	/**
	 * dish_discount is an int while dish_discount_real is a BigDecimal, and nothing here keeps the
	 * two in step.
	 */
	private int dish_discount;
	private BigDecimal dish_discount_real;
	/**
	 * number and num are separate int fields with separate accessors; setting one leaves the other
	 * unchanged.
	 */
	private int number;	
	private int status;
	private int num;
	private int dish_printid;
	private String reason;
	private int seq;
	private String discountItem;
	/**
	 * start_time is a String, so no time format is parsed or validated here.
	 */
	private String start_time;
	private String md5_sign;
	/**
	 * is_combo is an int, not a boolean, and parent_md5 is an independent String; neither is
	 * checked against md5_sign here.
	 */
	private int is_combo;
	private String parent_md5;
	private int discount_pos;
	private BigDecimal extra_price;
	private int category_id;
	/**
	 * The boolean accessors drop the is prefix from the field name, isShow/setShow and
	 * isShowMore/setShowMore, so JavaBeans introspection sees the properties show and showMore.
	 */
	private boolean isShow;
    private boolean isShowMore;
    private int addType;
    /**
     * dish_addtionids and dish_additons are separate Strings, and nothing here checks that the ids
     * match the text.
     */
    private String dish_addtionids;
	/**
	 * The getter is isIsold, which gives the JavaBeans property name isold.
	 */
	private boolean isold;

	public String getDish_addtionids() {
		return dish_addtionids;
	}

	public void setDish_addtionids(String dish_addtionids) {
		this.dish_addtionids = dish_addtionids;
	}

	public boolean isIsold() {
		return isold;
	}

	public void setIsold(boolean isold) {
		this.isold = isold;
	}

	public int getAddType() {
        return addType;
    }

    public void setAddType(int addType) {
        this.addType = addType;
    }

    public boolean isShowMore() {
        return isShowMore;
    }

    public void setShowMore(boolean isShowMore) {
        this.isShowMore = isShowMore;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public int getDiscount_pos() {
		return discount_pos;
	}

	public void setDiscount_pos(int discount_pos) {
		this.discount_pos = discount_pos;
	}

	public BigDecimal getExtra_price() {
		return extra_price;
	}

	public void setExtra_price(BigDecimal extra_price) {
		this.extra_price = extra_price;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public BigDecimal getDish_addition_price() {
		return dish_addition_price;
	}

	public void setDish_addition_price(BigDecimal dish_addition_price) {
		this.dish_addition_price = dish_addition_price;
	}

	public int getDish_printid() {
		return dish_printid;
	}

	public void setDish_printid(int dish_printid) {
		this.dish_printid = dish_printid;
	}

	public String getDish_additons() {
		return dish_additons;
	}

	public void setDish_additons(String dish_additons) {
		this.dish_additons = dish_additons;
	}

	public String getDish_name() {
		return dish_name;
	}

	public void setDish_name(String dish_name) {
		this.dish_name = dish_name;
	}

	public String getDish_memo() {
		return dish_memo;
	}

	public void setDish_memo(String dish_memo) {
		this.dish_memo = dish_memo;
	}

	public int getDish_discount() {
		return dish_discount;
	}

	public void setDish_discount(int dish_discount) {
		this.dish_discount = dish_discount;
	}

	public void setDish_discount_real(BigDecimal dish_discount_real) {
		this.dish_discount_real = dish_discount_real;
	}
	
	public BigDecimal getDish_discount_real() {
		return dish_discount_real;
	}

	/**
	 * Static, so it reports the class constant and nothing about any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public int getDish_id() {
		return dish_id;
	}

	public void setDish_id(int dish_id) {
		this.dish_id = dish_id;
	}

	public BigDecimal getDish_price() {
		return dish_price;
	}

	public void setDish_price(BigDecimal dish_price) {
		this.dish_price = dish_price;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public void setDiscountItem(String discountItem) {
		this.discountItem = discountItem;
	}
	public String getDiscountItem() {
		return discountItem;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public void setMd5_sign(String md5_sign) {
		this.md5_sign = md5_sign;
	}
	public String getMd5_sign() {
		return md5_sign;
	}
	public void setIs_combo(int is_combo) {
		this.is_combo = is_combo;
	}
	public int getIs_combo() {
		return is_combo;
	}
	public void setParent_md5(String parent_md5) {
		this.parent_md5 = parent_md5;
	}
	public String getParent_md5() {
		return parent_md5;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public int getCategory_id() {
		return category_id;
	}
	
	
}
