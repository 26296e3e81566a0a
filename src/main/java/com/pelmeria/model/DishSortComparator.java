/*
 * Orders Dish objects by dish_order; a non-Dish argument fails the cast with ClassCastException.
 */
package com.pelmeria.model;

import java.util.Comparator;

public class DishSortComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		Dish l = (Dish)lhs;
		Dish r = (Dish)rhs;
		
		// descending by dish_order
		return r.getDish_order()-l.getDish_order();
	}

}
