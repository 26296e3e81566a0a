/*
 * Holds a set of settings as fields with one getter and one setter each; every field is an int
 * except uiset_pin and promot_text, which are Strings. No method checks ranges or links one
 * setting to another, so each holds whatever callers last set, or 0 or null before that. Some
 * fields, such as printfontsize, invoice_num and fix_cost, are declared between methods, yet Java
 * initialises every field when an instance is created, so their position changes nothing. The
 * class does not implement Serializable.
 */
package com.pelmeria.model;

public class Uiset {
	/**
	 * uiset_pin is a String, so leading zeros in a value such as "0042" are kept; no length or
	 * digit check is made.
	 */
	private String uiset_pin;
	/**
	 * No range is enforced, so values such as 0 or 250 are stored unchanged.
	 */
	private int uiset_tablesizepercent;
	private int uiset_time;
	private int uiset_clock;
	private int mainprintid;
	private int modelclock;
	private int automaticallyUploadClock;
	private int printtype;
	/**
	 * decimalpos accepts any int, negative values included; nothing here applies it to amounts.
	 */
	private int decimalpos;
	private int printnodish;
	/**
	 * The accessors for this field are getModifierGroup and setModifierGroup, so bean-style tools
	 * see the property as modifierGroup, not modifier_group.
	 */
	private int modifier_group;
	private int ordermode;
	private int menutime;
	private int staffon;
	private int set_combo;

	/**
	 * modifier is a separate int from modifier_group; setting one leaves the other as it was.
	 */
	private int modifier;

	private int autocode;
	private int ord;
	private int rndcode;
	private int printcode;
	private int order_code_mode;
	public int getPrintfontsize() {
		return printfontsize;
	}

	public void setPrintfontsize(int printfontsize) {
		this.printfontsize = printfontsize;
	}

	private int printfontsize;
	private int printorderDetail;
	public int getPrintorderDetail() {
		return printorderDetail;
	}

	public void setPrintorderDetail(int printorderDetail) {
		this.printorderDetail = printorderDetail;
	}

	private String promot_text;
	private int invoice_num;
	public int getInvoice_num() {
		return invoice_num;
	}

	public void setInvoice_num(int invoice_num) {
		this.invoice_num = invoice_num;
	}

	public String getPromot_text() {
		return promot_text;
	}

	public void setPromot_text(String promot_text) {
		this.promot_text = promot_text;
	}

	public int getModifier() {
		return modifier;
	}

	public void setModifier(int modifier) {
		this.modifier = modifier;
	}

	public int getOrd() {
		return ord;
	}

	public void setOrd(int ord) {
		this.ord = ord;
	}

	public int getAutocode() {
		return autocode;
	}

	public void setAutocode(int autocode) {
		this.autocode = autocode;
	}

	public int getRndcode() {
		return rndcode;
	}

	public void setRndcode(int rndcode) {
		this.rndcode = rndcode;
	}

	public int getPrintcode() {
		return printcode;
	}

	public void setPrintcode(int printcode) {
		this.printcode = printcode;
	}

	public int getAutomaticallyUploadClock() {
		return automaticallyUploadClock;
	}

	public void setAutomaticallyUploadClock(int automaticallyUploadClock) {
		this.automaticallyUploadClock = automaticallyUploadClock;
	}

	public int getMainprintid() {
		return mainprintid;
	}

	public void setMainprintid(int mainprintid) {
		this.mainprintid = mainprintid;
	}

	public int getModelclock() {
		return modelclock;
	}

	public void setModelclock(int modelclock) {
		this.modelclock = modelclock;
	}

	public int getUiset_tablesizepercent() {
		return uiset_tablesizepercent;
	}

	public void setUiset_tablesizepercent(int uiset_tablesizepercent) {
		this.uiset_tablesizepercent = uiset_tablesizepercent;
	}

	public String getUiset_pin() {
		return uiset_pin;
	}

	public void setUiset_pin(String uiset_pin) {
		this.uiset_pin = uiset_pin;
	}

	public int getUiset_time() {
		return uiset_time;
	}

	public void setUiset_time(int uiset_time) {
		this.uiset_time = uiset_time;
	}

	public int getUiset_clock() {
		return uiset_clock;
	}

	public void setUiset_clock(int uiset_clock) {
		this.uiset_clock = uiset_clock;
	}

	public int getPrinttype() {
		return printtype;
	}

	public void setPrinttype(int printtype) {
		this.printtype = printtype;
	}

	public int getDecimalpos() {
		return decimalpos;
	}

	public void setDecimalpos(int decimalpos) {
		this.decimalpos = decimalpos;
	}

	public int getPrintnodish() {
		return printnodish;
	}

	public void setPrintnodish(int printnodish) {
		this.printnodish = printnodish;
	}

	public int getModifierGroup() {
		return modifier_group;
	}

	public void setModifierGroup(int modifier_group) {
		this.modifier_group = modifier_group;
	}

	public int getOrdermode() {
		return ordermode;
	}

	public void setOrdermode(int ordermode) {
		this.ordermode = ordermode;
	}

	public int getStaffon() {
		return staffon;
	}

	public void setStaffon(int staffon) {
		this.staffon = staffon;
	}

	public void setMenutime(int menutime) {
		this.menutime = menutime;
	}

	public int getMenutime() {
		return menutime;
	}

	/**
	 * fix_cost is an int, not a BigDecimal like the amount fields of OrderPay, so it holds whole
	 * numbers only.
	 */
	private int fix_cost;

	public void setFix_cost(int fix_cost) {
		this.fix_cost = fix_cost;
	}

	public int getFix_cost() {
		return fix_cost;
	}

	public void setOrder_code_mode(int order_code_mode) {
		this.order_code_mode = order_code_mode;
	}

	public int getOrder_code_mode() {
		return order_code_mode;
	}

	public void setSet_combo(int set_combo) {
		this.set_combo = set_combo;
	}

	public int getSet_combo() {
		return set_combo;
	}

}
