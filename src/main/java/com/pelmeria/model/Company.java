/*
 * Carries one company profile. Synclocaldata fetches one per language code through
 * DataUtil.getCompany and stores it with addMyCompany only when that language has no local company
 * row. The class only stores values and does no checking of the contact details, tax, currency or
 * passwords.
 */
package com.pelmeria.model;

public class Company {
	private String name;
	private String email;
	private String address;
	private String city;
	private String postcode;
	private String country;
	private String telephone;
	private String mobile;
	private String currency;
	/**
	 * tax and service_charge are plain ints, unlike the BigDecimal amounts used by other models.
	 */
	private int tax;
	private String printer_lan;
	private int service_charge;
	private String aboutus_img;
	/**
	 * Both passwords are kept as plain strings and returned unchanged by their getters.
	 */
	private String manager_password;
	private String setting_password;
	/**
	 * abn has a getter but no setter, so a Company built only through its setters keeps abn as
	 * null.
	 */
	private String abn;
	private String active_code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getTax() {
		return tax;
	}

	public void setTax(int tax) {
		this.tax = tax;
	}

	public String getPrinter_lan() {
		return printer_lan;
	}

	public void setPrinter_lan(String printer_lan) {
		this.printer_lan = printer_lan;
	}

	public int getService_charge() {
		return service_charge;
	}

	public void setService_charge(int service_charge) {
		this.service_charge = service_charge;
	}

	public String getAboutus_img() {
		return aboutus_img;
	}

	public void setAboutus_img(String aboutus_img) {
		this.aboutus_img = aboutus_img;
	}

	public String getManager_password() {
		return manager_password;
	}

	public void setManager_password(String manager_password) {
		this.manager_password = manager_password;
	}

	public String getSetting_password() {
		return setting_password;
	}

	public void setSetting_password(String setting_password) {
		this.setting_password = setting_password;
	}

	public String getAbn() {
		return abn;
	}

	public String getActive_code() {
		return active_code;
	}

	public void setActive_code(String active_code) {
		this.active_code = active_code;
	}
}
