/*
 * Read-only holder of a type, a BigDecimal cash amount and a reason. No setter or constructor here
 * assigns them.
 */
package com.pelmeria.model;

import java.math.BigDecimal;

public class SpecialPayment {
	private String type;
	private BigDecimal cash;
	private String reason;

	public String getType() {
		return type;
	}

	public BigDecimal getCash() {
		return cash;
	}

	public String getReason() {
		return reason;
	}
}
