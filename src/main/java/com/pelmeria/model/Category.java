/*
 * Plain holder for one menu category row, written per language by DBManager.addCategory.
 * category_id is the column whose local maximum Synclocaldata records before each download.
 */
package com.pelmeria.model;

public class Category {
	private int category_id;
	private String category_name;
	private String category_info;
	private int category_order;
	private int linked_menu_time;
	private int ordering;

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getCategory_info() {
		return category_info;
	}

	public void setCategory_info(String category_info) {
		this.category_info = category_info;
	}

	/**
	 * category_order can be set but not read back here; ordering is the separate field that has a
	 * getter.
	 */
	public void setCategory_order(int category_order) {
		this.category_order = category_order;
	}

	public int getLinked_menu_time() {
		return linked_menu_time;
	}

	public void setLinked_menu_time(int linked_menu_time) {
		this.linked_menu_time = linked_menu_time;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
}
