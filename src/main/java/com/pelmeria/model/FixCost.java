/*
 * Ties a cost setting to a dish by dish_id, with an int cost_type and an is_force value, all
 * stored as plain ints without checks.
 */
package com.pelmeria.model;

public class FixCost {
	private int id;
	private int dish_id;
	private int cost_type;
	private int is_force;
	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setDish_id(int dish_id) {
		this.dish_id = dish_id;
	}
	public int getDish_id() {
		return dish_id;
	}
	public void setCost_type(int cost_type) {
		this.cost_type = cost_type;
	}
	public int getCost_type() {
		return cost_type;
	}
	public void setIs_force(int is_force) {
		this.is_force = is_force;
	}
	public int getIs_force() {
		return is_force;
	}
}
