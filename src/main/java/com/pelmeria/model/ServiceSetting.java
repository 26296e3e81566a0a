/*
 * Holds one service entry: id, service_name, a display_status string and an ordering int.
 * Synclocaldata passes to addServiceSetting only the entries whose id is above the local
 * service_setting maximum.
 */
package com.pelmeria.model;

public class ServiceSetting {
	private int id;
	private String service_name;
	private String display_status;
	private int ordering;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

	public String getDisplay_status() {
		return display_status;
	}

	public void setDisplay_status(String display_status) {
		this.display_status = display_status;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
}
