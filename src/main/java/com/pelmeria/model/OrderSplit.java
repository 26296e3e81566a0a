/*
 * Holds an order id, two ints, one String and six BigDecimal amounts, each behind a getter and
 * setter with no checks or computation. It implements Serializable with a fixed serialVersionUID
 * of 1, and every field type is serializable. BigDecimal and String fields stay null until set.
 */
package com.pelmeria.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderSplit implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * m_order_id is a long, while OrderPay keeps order_id as a String, so moving a value between
	 * the two needs an explicit conversion by the caller.
	 */
	private long   m_order_id;
	private int    m_numst;
	/**
	 * Kept as one unparsed String; nothing here splits or validates it.
	 */
	private String m_dish_idstrs;
	private BigDecimal m_price;
	private int    m_personnum;
	private BigDecimal m_serviceprice;
	private BigDecimal m_vatprice;
	private BigDecimal m_tips;
	private BigDecimal m_totaldue;
	private BigDecimal m_change;
	
	public BigDecimal getM_totaldue() {
		return m_totaldue;
	}
	public void setM_totaldue(BigDecimal m_totaldue) {
		this.m_totaldue = m_totaldue;
	}
	public BigDecimal getM_change() {
		return m_change;
	}
	public void setM_change(BigDecimal m_change) {
		this.m_change = m_change;
	}
	public BigDecimal getM_tips() {
		return m_tips;
	}
	public void setM_tips(BigDecimal m_tips) {
		this.m_tips = m_tips;
	}
	public int getM_numst() {
		return m_numst;
	}
	public void setM_numst(int m_numst) {
		this.m_numst = m_numst;
	}
	public long getM_order_id() {
		return m_order_id;
	}
	public void setM_order_id(long m_order_id) {
		this.m_order_id = m_order_id;
	}
	public int getM_personnum() {
		return m_personnum;
	}
	public void setM_personnum(int m_personnum) {
		this.m_personnum = m_personnum;
	}
	public String getM_dish_idstrs() {
		return m_dish_idstrs;
	}
	public void setM_dish_idstrs(String m_dish_idstrs) {
		this.m_dish_idstrs = m_dish_idstrs;
	}
	public BigDecimal getM_price() {
		return m_price;
	}
	public void setM_price(BigDecimal m_price) {
		this.m_price = m_price;
	}
	public BigDecimal getM_serviceprice() {
		return m_serviceprice;
	}
	public void setM_serviceprice(BigDecimal m_serviceprice) {
		this.m_serviceprice = m_serviceprice;
	}
	public BigDecimal getM_vatprice() {
		return m_vatprice;
	}
	public void setM_vatprice(BigDecimal m_vatprice) {
		this.m_vatprice = m_vatprice;
	}
	
	
	
}
