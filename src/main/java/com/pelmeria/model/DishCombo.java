/*
 * Describes one combo deal: id, name, BigDecimal price, two category fields, a day range, a time
 * range and its list of ComboCategoryItem entries. Synclocaldata inserts only combos whose id is
 * above the local dish_combo maximum, so id must be set for that filter to work.
 */
package com.pelmeria.model;

import java.math.BigDecimal;
import java.util.List;

public class DishCombo {
	private int id;
	private String name;
	/**
	 * A BigDecimal keeps the price's exact decimal digits.
	 */
	private BigDecimal price;
	private int category_id_num;
	/**
	 * category_id_num is an int and category_id_group is a string; nothing here ties the two
	 * together.
	 */
	private String category_id_group;
	private String start_day;
	private String end_day;
	private String start_time;
	private String end_time;
	/**
	 * The setter stores the list reference it is given, so later changes to that list show through
	 * the getter.
	 */
	private List<ComboCategoryItem> comboCategoryItem;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public int getCategory_id_num() {
		return category_id_num;
	}

	public void setCategory_id_num(int category_id_num) {
		this.category_id_num = category_id_num;
	}

	public String getCategory_id_group() {
		return category_id_group;
	}

	public void setCategory_id_group(String category_id_group) {
		this.category_id_group = category_id_group;
	}

	public String getStart_day() {
		return start_day;
	}

	public void setStart_day(String start_day) {
		this.start_day = start_day;
	}

	public String getEnd_day() {
		return end_day;
	}

	public void setEnd_day(String end_day) {
		this.end_day = end_day;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public List<ComboCategoryItem> getComboCategoryItem() {
		return comboCategoryItem;
	}

	public void setComboCategoryItem(List<ComboCategoryItem> comboCategoryItem) {
		this.comboCategoryItem = comboCategoryItem;
	}
}
