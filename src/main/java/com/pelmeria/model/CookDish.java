/*
 * Describes one dish line with ids, counts, status, title, memo, a price held as a String and an
 * md5_sign string. Additions are gathered one at a time through appendAddition, and getAddition
 * joins them into one comma-separated string; lsAddition is read nowhere else.
 */
package com.pelmeria.model;

import java.util.ArrayList;
import java.util.List;

public class CookDish {
	private int dishid;
	private int num;
	private int status;
	private int number;
	private String title;
	private String memo;
	private boolean is_soloprint;
	private int addType;
	/**
	 * Created on the first appendAddition call, so it stays null on an object that never received
	 * an addition.
	 */
	private List<String> lsAddition;
	private int subGroupid;
	private String additions;
	private String price;
	private String md5_sign;
	private int isSingleAddition;
	private String dish_name;
	
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getDishid() {
		return dishid;
	}
	public void setDishid(int dishid) {
		this.dishid = dishid;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Appends in call order and keeps duplicates; the list is created here if it does not exist
	 * yet.
	 */
	public void appendAddition(String addi) {
		if(lsAddition == null) {
			lsAddition = new ArrayList<>();
		}
		lsAddition.add(addi);
	}
	
	/**
	 * Returns null when nothing was ever appended. Otherwise each entry is followed by ", " and
	 * the last two characters are cut off, e.g. "cheese" and "onion" build "cheese, onion, " and
	 * return "cheese, onion".
	 */
	public String getAddition() {
		if(lsAddition == null) {
			return null;
		}
		String retstr = "";
		for(String tmp : lsAddition) {
			retstr += tmp + ", ";
		}
		if(retstr.length() > 2) {
			retstr = retstr.substring(0, retstr.length() - 2);
		}
		
		return retstr;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getAddType() {
		return addType;
	}
	public void setAddType(int addType) {
		this.addType = addType;
	}
	public void setMd5_sign(String md5_sign) {
		this.md5_sign = md5_sign;
	}
	public String getMd5_sign() {
		return md5_sign;
	}
	public int getIsSingleAddition() {
		return isSingleAddition;
	}
	public void setIsSingleAddition(int isSingleAddition) {
		this.isSingleAddition = isSingleAddition;
	}
	public void setDish_name(String dish_name) {
		this.dish_name = dish_name;
	}
	public String getDish_name() {
		return dish_name;
	}
	public void setSubGroupid(int subGroupid) {
		this.subGroupid = subGroupid;
	}
	public int getSubGroupid() {
		return subGroupid;
	}
	public void setIs_soloprint(boolean is_soloprint) {
		this.is_soloprint = is_soloprint;
	}
	public boolean getIs_soloprint() {
		return is_soloprint;
	}
	
	
}
