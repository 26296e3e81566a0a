/*
 * Holds a row of ids, a group number, text, a price, two ordering ints, a print id, an item code
 * and a print name, each behind a getter and setter with no logic. price is a BigDecimal that
 * stays null until setPrice runs, and every int starts at 0.
 */
package com.pelmeria.model;

import java.math.BigDecimal;

/**
 * Taste/Subdish table Model
 */
public class SubDish {
	/**
	 * subdish_id and dish_id are separate ints; nothing here ties a row to a dish beyond storing
	 * dish_id.
	 */
	private int subdish_id;
	private int dish_id;
	private int subdish_group;
	private String dish_additional_info;
	private BigDecimal price;
	/**
	 * order_type and ordering are distinct fields, and no relation between them is enforced here.
	 */
	private int order_type;
	private int ordering;
	private int printid;
	private String itemCode;
	private String print_name;

	public String getPrint_name() {
		return print_name;
	}

	public void setPrint_name(String print_name) {
		this.print_name = print_name;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public int getPrintid() {
		return printid;
	}

	public void setPrintid(int printid) {
		this.printid = printid;
	}

	public int getSubdish_id() {
		return subdish_id;
	}

	public void setSubdish_id(int subdish_id) {
		this.subdish_id = subdish_id;
	}

	public String getDish_additional_info() {
		return dish_additional_info;
	}

	public void setDish_additional_info(String dish_additional_info) {
		this.dish_additional_info = dish_additional_info;
	}

	public int getDish_id() {
		return dish_id;
	}

	public void setDish_id(int dish_id) {
		this.dish_id = dish_id;
	}

	public int getSubdish_group() {
		return subdish_group;
	}

	public void setSubdish_group(int subdish_group) {
		this.subdish_group = subdish_group;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public void setOrder_type(int order_type) {
		this.order_type = order_type;
	}

	public int getOrder_type() {
		return order_type;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public int getOrdering() {
		return ordering;
	}
}
