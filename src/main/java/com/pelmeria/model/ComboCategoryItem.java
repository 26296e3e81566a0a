/*
 * Links a combo, a category and an item by their int ids, with a select_num count, and carries a
 * list of OrderDetail rows for that combo.
 */
package com.pelmeria.model;

import java.util.List;

public class ComboCategoryItem {
	private int combo_id;
	private int category_id;
	private int select_num;
	private int item_id;
	/**
	 * The setter stores the given List reference and the getter returns that same reference, so
	 * changes made through either are seen by both; it is null until set.
	 */
	private List<OrderDetail> comboOrderDetails;
	
	public void setCombo_id(int combo_id) {
		this.combo_id = combo_id;
	}
	public int getCombo_id() {
		return combo_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public int getCategory_id() {
		return category_id;
	}
	public void setSelect_num(int select_num) {
		this.select_num = select_num;
	}
	public int getSelect_num() {
		return select_num;
	}
	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}
	public int getItem_id() {
		return item_id;
	}
	public void setComboOrderDetails(List<OrderDetail> comboOrderDetails) {
		this.comboOrderDetails = comboOrderDetails;
	}
	public List<OrderDetail> getComboOrderDetails() {
		return comboOrderDetails;
	}
	
	
	
}
