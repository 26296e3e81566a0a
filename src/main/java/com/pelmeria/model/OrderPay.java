/*
 * Holds the figures of one order's payment as plain values: identifiers, nine BigDecimal amounts,
 * several int codes and some String fields, each reached through a matching getter and setter. No
 * method computes, checks or links any value, so totals, change and discounts hold exactly what
 * callers last set, and the BigDecimal and String fields stay null until set. It implements
 * Serializable, and every field type is itself serializable, so a filled instance can be written
 * out whole.
 */
package com.pelmeria.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderPay implements Serializable {
	/**
	 * Kept fixed at 1 so Java serialization accepts streams written by any build with this same
	 * value; a field added later reads back as its default (null or 0) from such a stream instead
	 * of failing.
	 */
	private static final long serialVersionUID = 1L;
	private int table_id;
	private String order_id;
	private BigDecimal total_price;
	private BigDecimal discount_real;
	private BigDecimal discount_value;
	private BigDecimal tips;
	private BigDecimal tax;
	/**
	 * total_due and change are stored, not derived from total_price, tips, tax or service_charge,
	 * so a caller that changes one amount must update the others itself.
	 */
	private BigDecimal total_due;
	private BigDecimal change;
	private BigDecimal service_charge;
	private int people_num;
	/**
	 * discount is an int, separate from the BigDecimal discount_value and discount_real; nothing
	 * here converts between them.
	 */
	private int discount;
	private int discount_type;
	private String payway;
	private int status;
	private int user;
	private String staffid;
	private String start_time;
	private String order_datetime;
	private BigDecimal last_value;

	public String getStaffid() {
		return staffid;
	}

	public void setStaffid(String staffid) {
		this.staffid = staffid;
	}

	public BigDecimal getLast_value() {
		return last_value;
	}

	public void setLast_value(BigDecimal last_value) {
		this.last_value = last_value;
	}

	public BigDecimal getDiscount_value() {
		return discount_value;
	}

	public void setDiscount_value(BigDecimal discount_value) {
		this.discount_value = discount_value;
	}

	public BigDecimal getTax() {
		return tax;
	}

	public String getOrder_datetime() {
		return order_datetime;
	}

	public void setOrder_datetime(String order_datetime) {
		this.order_datetime = order_datetime;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
    
	public BigDecimal getService_charge() {
		return service_charge;
	}

	public void setService_charge(BigDecimal service_charge) {
		this.service_charge = service_charge;
	}

	public void setTax(BigDecimal tax) {
		this.tax = tax;
	}

	public BigDecimal getTotal_due() {
		return total_due;
	}

	public void setTotal_due(BigDecimal total_due) {
		this.total_due = total_due;
	}

	public BigDecimal getChange() {
		return change;
	}

	public void setChange(BigDecimal change) {
		this.change = change;
	}

	public int getTable_id() {
		return table_id;
	}

	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public BigDecimal getTotal_price() {
		return total_price;
	}

	public void setTotal_price(BigDecimal total_price) {
		this.total_price = total_price;
	}

	public int getPeople_num() {
		return people_num;
	}

	public void setPeople_num(int people_num) {
		this.people_num = people_num;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public String getPayway() {
		return payway;
	}

	public void setPayway(String payway) {
		this.payway = payway;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public BigDecimal getTips() {
		return tips;
	}

	public void setTips(BigDecimal tips) {
		this.tips = tips;
	}

	public int getUser() {
		return user;
	}

	public void setUser(int user) {
		this.user = user;
	}

	public void setDiscount_type(int discount_type) {
		this.discount_type = discount_type;
	}

	public int getDiscount_type() {
		return discount_type;
	}

	public void setDiscount_real(BigDecimal discount_real) {
		this.discount_real = discount_real;
	}

	public BigDecimal getDiscount_real() {
		return discount_real;
	}
}
