package com.pelmeria.model;

public class Payment {
 
	/**
	 * These fields are package-private, so any class in com.pelmeria.model can read or write them
	 * directly, bypassing the accessors.
	 */
	int payment_id;
	int payment_userid;
	String payment_type;

	public int getPayment_id() {
		return payment_id;
	}

	public void setPayment_id(int payment_id) {
		this.payment_id = payment_id;
	}

	public int getPayment_userid() {
		return payment_userid;
	}

	public void setPayment_userid(int payment_userid) {
		this.payment_userid = payment_userid;
	}

	public String getPayment_type() {
		return payment_type;
	}

	public void setPayment_type(String payment_type) {
		this.payment_type = payment_type;
	}
	
}
