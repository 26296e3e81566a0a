/*
 * Menu dish record, serializable, with category and dish ids, name, description, two prices, image
 * paths, printer and ordering numbers, a soldout value and several free-string options.
 * DishSortComparator in this package sorts Dish objects by dish_order, highest first. Every method
 * is a plain get/set pair that stores or returns its field as is.
 */
package com.pelmeria.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class Dish implements Serializable {
	/**
	 * Fixed at 1L; changing it makes streams written with the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
private int category_id;
private int dish_id;
private String dish_name;
private int dish_order;
private String dish_info;
/**
 * Both prices are BigDecimal and null until set; dish_price and normal_dish_price are separate
 * values with no link between them in this class.
 */
private BigDecimal dish_price;
private BigDecimal normal_dish_price;
private String photo;
private String thumbnail;
/**
 * int values such as is_fixcost and soldout default to 0 and accept any int; no range is enforced.
 */
private int is_fixcost;
private int printer_id;
private int ordering;

/**
 * These four options are plain strings; their content is not parsed or checked here.
 */
private String discountItem;
private String modifier;
private String multiPrint;
private String itemCode;

    private int soldout;
    private String print_name;

	public String getPrint_name() {
		return print_name;
	}
	public void setPrint_name(String print_name) {
		this.print_name = print_name;
	}
	/**
	 * dish_order is the key DishSortComparator reads, and a larger value sorts earlier.
	 */
	public int getDish_order() {
		return dish_order;
	}
	public void setDish_order(int dish_order) {
		this.dish_order = dish_order;
	}

	public BigDecimal getNormal_dish_price() {
		return normal_dish_price;
	}
	public void setNormal_dish_price(BigDecimal normal_dish_price) {
		this.normal_dish_price = normal_dish_price;
	}
	public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getMultiPrint() {
		return multiPrint;
	}
	public void setMultiPrint(String multiPrint) {
		this.multiPrint = multiPrint;
	}
	public String getModifier() {
		return modifier;
	}
	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public int getOrdering() {
		return ordering;
	}
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
	public int getDish_id() {
		return dish_id;
	}
	public void setDish_id(int dish_id) {
		this.dish_id = dish_id;
	}
	public String getDish_name() {
		return dish_name;
	}
	public void setDish_name(String dish_name) {
		this.dish_name = dish_name;
	}
	public int getCategory_id() {
		return category_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public String getDish_info() {
		return dish_info;
	}
	public void setDish_info(String dish_info) {
		this.dish_info = dish_info;
	}
	public BigDecimal getDish_price() {
		return dish_price;
	}
	public void setDish_price(BigDecimal dish_price) {
		this.dish_price = dish_price;
	}
	public int getPrinter_id() {
		return printer_id;
	}
	public void setPrinter_id(int printer_id) {
		this.printer_id = printer_id;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public void setDiscountItem(String discountItem) {
		this.discountItem = discountItem;
	}
	public String getDiscountItem() {
		return discountItem;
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
}
