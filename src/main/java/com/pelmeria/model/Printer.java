/*
 * Stores an id, name, type, two IP strings, a MAC string, a backup flag and a mode as plain
 * fields, with unvalidated getters and setters.
 */
package com.pelmeria.model;

public class Printer {
	private int printer_id;
 	private String printer_name;
	private String printer_type;
	private String printer_ip;	
	private String printer_mac;
	private String backup_ip;
	/**
	 * hasbackup is independent of backup_ip, so the flag can be true while backup_ip is still
	 * null.
	 */
	private boolean hasbackup;
	private int mode;
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	/**
	 * The is-prefix is the JavaBeans boolean getter form, so bean tools see this property as
	 * hasbackup.
	 */
	public boolean isHasbackup() {
		return hasbackup;
	}
	public void setHasbackup(boolean hasbackup) {
		this.hasbackup = hasbackup;
	}
	public String getBackup_ip() {
		return backup_ip;
	}
	public void setBackup_ip(String backup_ip) {
		this.backup_ip = backup_ip;
	}
	public int getPrinter_id() {
		return printer_id;
	}
	public void setPrinter_id(int printer_id) {
		this.printer_id = printer_id;
	}
	public String getPrinter_name() {
		return printer_name;
	}
	public void setPrinter_name(String printer_name) {
		this.printer_name = printer_name;
	}
	public String getPrinter_type() {
		return printer_type;
	}
	public void setPrinter_type(String printer_type) {
		this.printer_type = printer_type;
	}
	public String getPrinter_ip() {
		return printer_ip;
	}
	public void setPrinter_ip(String printer_ip) {
		this.printer_ip = printer_ip;
	}
	public String getPrinter_mac() {
		return printer_mac;
	}
	public void setPrinter_mac(String printer_mac) {
		this.printer_mac = printer_mac;
	}
}
