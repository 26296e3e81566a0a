/*
 * Carries an id, table name and room, a service name, a display status and int flag fields through
 * plain getters and setters, with no checks or logic. Unlike OrderPay it does not implement
 * Serializable, so writing an instance with ObjectOutputStream throws NotSerializableException.
 */
package com.pelmeria.model;

public class OrderPayService {
    
	private int id;
	private String table_name;
	private String table_room;
	private int callway;
	private String service_name;
	private String display_status;
	/**
	 * service_md5 is stored as given; nothing here computes it or checks it against service_name.
	 */
	private String service_md5;
	private int is_close;
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}
	public String getTable_name() {
		return table_name;
	}
	public void setTable_room(String table_room) {
		this.table_room = table_room;
	}
	public String getTable_room() {
		return table_room;
	}
	public void setCallway(int callway) {
		this.callway = callway;
	}
	public int getCallway() {
		return callway;
	}
	public void setService_name(String service_name) {
		this.service_name = service_name;
	}
	public String getService_name() {
		return service_name;
	}
	public void setDisplay_status(String display_status) {
		this.display_status = display_status;
	}
	public String getDisplay_status() {
		return display_status;
	}
	public void setService_md5(String service_md5) {
		this.service_md5 = service_md5;
	}
	public String getService_md5() {
		return service_md5;
	}
	public void setIs_close(int is_close) {
		this.is_close = is_close;
	}
	public int getIs_close() {
		return is_close;
	}
	
}
