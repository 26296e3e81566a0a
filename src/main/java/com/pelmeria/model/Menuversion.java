/*
 * Holds version_num, the int flags auto_update, is_updated and auto_upgrade_app, and last_update
 * as a String; each field has a plain get/set pair.
 */
package com.pelmeria.model;

public class Menuversion {
	private int id;
	private int version_num;
	/**
	 * The flags are ints, not booleans; any int is accepted and a new object starts at 0.
	 */
	private int auto_update;
	/**
	 * Stored as text, so no date format is parsed or compared here.
	 */
	private String last_update;
	private int is_updated;
    private int auto_upgrade_app;

	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setVersion_num(int version_num) {
		this.version_num = version_num;
	}
	public int getVersion_num() {
		return version_num;
	}
	public void setAuto_update(int auto_update) {
		this.auto_update = auto_update;
	}
	public int getAuto_update() {
		return auto_update;
	}
	public void setLast_update(String last_update) {
		this.last_update = last_update;
	}
	public String getLast_update() {
		return last_update;
	}
	public void setIs_updated(int is_updated) {
		this.is_updated = is_updated;
	}
	public int getIs_updated() {
		return is_updated;
	}

    public void setAuto_upgrade_app(int auto_upgrade_app) {
        this.auto_upgrade_app = auto_upgrade_app;
    }
    public int getAuto_upgrade_app() {
        return auto_upgrade_app;
    }
}
