/*
 * Reads typed values out of parsed JSON for both Gson and org.json objects, and parses server
 * response text with Gson. The getters fall back to an empty string, 0 or a zero BigDecimal when
 * the object is null, the key is missing or the value is JSON null, so they never return null.
 */
package com.pelmeria.util;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class jsonUtil {

	private static String TAG = "jsonUtil";
	
	/**
	 * Conversion errors are not caught here: a value that is an object or an array can make
	 * getAsString throw.
	 */
	public static String getJsonString(JsonObject jo,String key){
		String str = "";
		if(jo!=null&&jo.has(key)){
			if(jo.get(key).isJsonNull()){
				Log.i(TAG, key+" isJsonNull");
			}else{
				str = jo.get(key).getAsString();
			}
		}
		return str;

	}
	
	
	public static String getJsonString(JSONObject jo,String key){
		String str = "";
		if(jo!=null&&jo.has(key)){
			if(jo.isNull(key)){
				Log.i(TAG, key+" isJsonNull");
			}else{
				try {
					// A JSONException from the lookup is caught, and the result stays the empty
					// string.
					str = jo.getString(key);
				} catch (JSONException e) {
					str = "";
					e.printStackTrace();
				}
			}
		}
		return str;
	}
	
	
	public static int getJsonInt(JsonObject jo,String key){
		
		int result =0;
		if(jo!=null&&jo.has(key)){
			if(jo.get(key).isJsonNull()){

			}else{
				// A non-numeric value makes getAsInt throw, because only JSON null and missing
				// keys get the 0 default.
				result = jo.get(key).getAsInt();
				
			}
		}
		return result;

	}
	
	public static int getJsonInt(JSONObject jo,String key){

		int result =0;
		if(jo!=null&&jo.has(key)){
			if(jo.isNull(key)){

			}else{
				try {
					// getInt failures, such as a non-numeric string, are caught and give 0, unlike
					// in the Gson overload.
					result = jo.getInt(key);
				} catch (JSONException e) {
					
					result = 0;
					e.printStackTrace();
				}
				
			}
		}
		return result;
	}
	
	public static JsonObject parseJsonObject(String jsonData) {  //该功能用于服务器发回解析成data
		  
		JsonObject jsonobject = null; 
	    JsonParser parser = new JsonParser();
	        
	    // Malformed text makes the parser throw; well-formed text whose top level is an array or a
	    // primitive returns null instead.
	    JsonElement el = parser.parse(jsonData);
	    if(el.isJsonObject()){
	           jsonobject = el.getAsJsonObject(); 
	    }
		return jsonobject; 
	}
	
	public static JsonArray parseJsonArray(String jsonData){
		Log.i(TAG, "parseJsonArray:"+jsonData);
		JsonParser parser = new JsonParser();
  
        // Throws if the top level is not an array, so callers must already know the response is a
        // list.
        JsonArray datas = parser.parse(jsonData).getAsJsonArray();  
        return datas;
	}
	
	public static BigDecimal getJsonBigDecimal(JsonObject jo,String key){
		BigDecimal result = new BigDecimal(0);
		if(jo!=null&&jo.has(key)){
			if(jo.get(key).isJsonNull()){

			}else{
				// getAsBigDecimal keeps the exact decimal text instead of going through a double,
				// so 12.50 stays 12.50 with scale 2.
				result = jo.get(key).getAsBigDecimal();
				
			}
		}
		return result;
	}
}
