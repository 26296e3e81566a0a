/*
 * Holds a group's settings, including a comma-separated linked_category string, and adds two
 * helpers. getLinked_category_arr turns such a string into an int array, and
 * checkInLinked_category scans an int array for one id, logging each comparison under the tag
 * PHPDB. The array from the first can be passed to the second; neither helper reads or writes the
 * stored fields.
 */
package com.pelmeria.model;

import android.util.Log;

import java.math.BigDecimal;

public class SubDishGroup {
	private int subdish_group;
	private BigDecimal add_price;
	private String subdish_groupname;
	private int group;
	private int solo_print;
	private String linked_category;
	private int ordering;
	private int selected_num;

	/**
	 * Returns at the first match, so for {3, 5, 7} and 5 it logs 3 and 5 and returns true; an
	 * empty array gives false with no logging, and a null array throws NullPointerException at
	 * category.length.
	 */
	public Boolean checkInLinked_category(int[] category, int cate_id) {

		Boolean inArr = false;
		for (int i = 0; i < category.length; i++) {
			Log.i("PHPDB", "the item is " + category[i] + "; the categoryid is "	+ cate_id);
			if (cate_id == category[i]) {
				inArr = true;
				break;
			}
		}

		return inArr;
	}

	// Parses a comma-separated list of category ids; blank entries stay 0.
	public int[] getLinked_category_arr(String linked_category) {
		int cateLength=0;
		int[] tmpCateArr = null;
		if (linked_category == null || linked_category.trim().isEmpty()) {
			tmpCateArr = new int[0];

		} else {
			// String.split drops trailing empty pieces but keeps leading and inner ones, so
			// "3,,7," gives length 3 and {3, 0, 7}; that 0 would then match a cate_id of 0 in
			// checkInLinked_category.
			String cateArr[] = linked_category.split(",");
			cateLength = cateArr.length;
			Log.i("PHPDB", "the cate length is" + cateLength);
			tmpCateArr = new int[cateLength];
			for (int i = 0; i < cateArr.length; i++) {
				// parseInt receives the trimmed entry, so " 5" gives 5; a non-numeric entry throws
				// NumberFormatException.
				if (!cateArr[i].trim().isEmpty()) {
					tmpCateArr[i] = Integer.parseInt(cateArr[i].trim());
				}
			}
		}

		return tmpCateArr;
	}

	public String getLinked_category() {
		return linked_category;
	}

	public void setLinked_category(String linked_category) {
		this.linked_category = linked_category;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public int getSelected_num() {
		return selected_num;
	}

	public void setSelected_num(int selected_num) {
		this.selected_num = selected_num;
	}

	public int getSubdish_group() {
		return subdish_group;
	}

	public void setSubdish_group(int subdish_group) {
		this.subdish_group = subdish_group;
	}

	public String getSubdish_groupname() {
		return subdish_groupname;
	}

	public void setSubdish_groupname(String subdish_gname) {
		subdish_groupname = subdish_gname;
	}

	public void setSolo_print(int solo_print) {
		this.solo_print = solo_print;
	}

	public int getSolo_print() {
		return solo_print;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public int getGroup() {
		return group;
	}

	public void setAdd_price(BigDecimal add_price) {
		this.add_price = add_price;
	}

	public BigDecimal getAdd_price() {
		return add_price;
	}
}
