/*
 * Holds an int id and three BigDecimal amounts (cash, credit card and tips), each reached through
 * a plain get/set pair.
 */
package com.pelmeria.model;

import java.math.BigDecimal;

public class CashLevel {

	int id;
	/**
	 * The BigDecimal fields are package-private and stay null until their setters run.
	 */
	BigDecimal cashlevel;
	BigDecimal creditcardlevel;
	BigDecimal tipslevel;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public BigDecimal getCashlevel() {
		return cashlevel;
	}
	public void setCashlevel(BigDecimal cashlevel) {
		this.cashlevel = cashlevel;
	}
	public BigDecimal getCreditcardlevel() {
		return creditcardlevel;
	}
	public void setCreditcardlevel(BigDecimal creditcardlevel) {
		this.creditcardlevel = creditcardlevel;
	}
	public BigDecimal getTipslevel() {
		return tipslevel;
	}
	public void setTipslevel(BigDecimal tipslevel) {
		this.tipslevel = tipslevel;
	}
	
	
	
}
