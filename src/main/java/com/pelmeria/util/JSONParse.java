/*
 * Turns JSON response text from the server into lists of KeyValueData, parallel string arrays in
 * maps, chart data and single values. Several builders read an envelope: getRequestResult checks
 * its success flag, and only then is the root or message array walked. Most list and map builders
 * catch JSONException. They return null when parsing fails before their result exists or when the
 * flag is false, and a partly filled result when parsing fails midway. Two builders leave side
 * results in static fields: getAllOrgan fills str with the ids it read, and getSpinnerIssue fills
 * listDataValues with the issues it returned.
 */
package com.pelmeria.util;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParse {

	/**
	 * Replaced by getAllOrgan with the ids from its last successful response, in response order.
	 * It keeps its previous contents when the success flag is false.
	 */
	static String[] str = new String[0];
	public static HashMap<String, Boolean> isOrgSelected;// 记录组织的选中状态
	public static HashMap<String, Boolean> isUserSelected;// 清单的选中状态
	public static HashMap<String, Boolean> isSelected;
	public static HashMap<String, Boolean> isGCSelected;
	/**
	 * Replaced by getSpinnerIssue on each call with a list that mirrors the issues it returns. It
	 * stays null until that method first runs.
	 */
	public static List<String> listDataValues = null;

	/**
	 * Returns the top-level message array. Unlike most builders here, it lets JSONException reach
	 * the caller, for example when message is missing or is not an array.
	 */
	public static JSONArray parse(String jsonData) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonData);
		JSONArray jArray = jsonObj.getJSONArray("message");
		return jArray;
	}

	/**
	 * The success value is turned into text and read with Boolean.parseBoolean, so only a
	 * case-insensitive true counts. "true" or true give true, while "1" or "yes" give false. A
	 * missing key throws JSONException.
	 */
	public static boolean getRequestResult(String jsonData) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonData);
		Object obj = jsonObj.get("success").toString().trim();
		boolean result = Boolean.parseBoolean(obj.toString());
		return result;
	}

	/**
	 * Expects the response itself to be a JSON array of table objects, not an envelope.
	 */
	public static List<KeyValueData> getSpinnerResultForTable(String jsonData) {
		List<KeyValueData> list = null;
		try {
			JSONArray array = new JSONArray(jsonData);
			list = new ArrayList<KeyValueData>();
			for (int i = 0; i < array.length(); i++) {
				// A header entry with an empty key goes in before the first table, so an empty
				// array gives an empty list without the header.
				if (i == 0) {
					list.add(new KeyValueData("", "\uf798\u6041\u5bc1\u88a4\u6022"));
				}
				list.add(new KeyValueData(array.getJSONObject(i).getString(
						"m_tableid"), array.getJSONObject(i).getString(
						"m_tablename")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<KeyValueData> getSpinnerResultForArm(String jsonData) {
		List<KeyValueData> list = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// The message value is read as text and parsed again as an array, so this works
			// whether message holds an array or a string containing one.
			JSONArray array = new JSONArray(jsonObj.getString("message"));
			list = new ArrayList<KeyValueData>();
			for (int i = 0; i < array.length(); i++) {
				list.add(new KeyValueData(array.getJSONObject(i).getString(
						"miId"), array.getJSONObject(i).getString("miName")));
			}
		} catch (JSONException e) {
		}
		return list;
	}

	public static List<KeyValueData> getSpinnerResultForMpnameFair(String jsonData) {
		List<KeyValueData> list = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			JSONArray array = new JSONArray(jsonObj.getString("message"));
			list = new ArrayList<KeyValueData>();
			// mpName is optional. Any failure in this inner block, including a missing key, is
			// swallowed; entries added before it stay, and the message entries are still added.
			try {
				JSONArray arrayMpName = new JSONArray(jsonObj.getString("mpName"));
				for (int i = 0; i < arrayMpName.length(); i++) {
					if (!"".equals(arrayMpName.getJSONObject(i).getString("mpName"))) {
						// Each non-empty name is added with a -type suffix on its key; for
						// example, name A becomes key A-type with label A.
						list.add(new KeyValueData(arrayMpName.getJSONObject(i)
								.getString("mpName")
								+ "-type", arrayMpName.getJSONObject(i).getString("mpName")));
					}
				}
			} catch (Exception e) {
			}
			for (int i = 0; i < array.length(); i++) {
				// An entry with an empty mpId falls back to ruId and ruName; for example,
				// {mpId:"", ruId:"7", ruName:"X"} gives key 7 and label X.
				if (!"".equals(array.getJSONObject(i).getString("mpId"))) {
					list.add(new KeyValueData(array.getJSONObject(i).getString(
							"mpId"), array.getJSONObject(i).getString("mpName")));
				} else {
					list.add(new KeyValueData(array.getJSONObject(i).getString(
							"ruId"), array.getJSONObject(i).getString("ruName")));
				}
			}
		} catch (JSONException e) {
		}
		Log.i("listSize", (list == null ? 0 : list.size()) + "");
		return list;
	}

	public static List<KeyValueData> getSpinnerResultForMpname(String jsonData) {
		List<KeyValueData> list = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			JSONArray array = new JSONArray(jsonObj.getString("message"));
			list = new ArrayList<KeyValueData>();
			try {
				JSONArray arrayMpName = new JSONArray(jsonObj.getString("mpName"));
				for (int i = 0; i < arrayMpName.length(); i++) {
					// Works like getSpinnerResultForMpnameFair, except a fixed header entry goes
					// before the first mpName entry and another before the first message entry.
					// Each header appears only when its array is non-empty.
					if (i == 0) {
						list.add(new KeyValueData("?典?-type", "?典?"));
					}
					if (!"".equals(arrayMpName.getJSONObject(i).getString("mpName"))) {
						list.add(new KeyValueData(arrayMpName.getJSONObject(i)
								.getString("mpName")
								+ "-type", arrayMpName.getJSONObject(i).getString("mpName")));
					}
				}
			} catch (Exception e) {
			}
			for (int i = 0; i < array.length(); i++) {
				if (i == 0) {
					list.add(new KeyValueData("100001", "?典?"));
				}
				if (!"".equals(array.getJSONObject(i).getString("mpId"))) {
					list.add(new KeyValueData(array.getJSONObject(i).getString(
							"mpId"), array.getJSONObject(i).getString("mpName")));
				} else {
					list.add(new KeyValueData(array.getJSONObject(i).getString(
							"ruId"), array.getJSONObject(i).getString("ruName")));
				}
			}
		} catch (JSONException e) {
		}
		Log.i("listSize", (list == null ? 0 : list.size()) + "");
		return list;
	}

	public static List<KeyValueData> getSpinnerResultForIssue(String jsonData) {
		List<KeyValueData> list = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			JSONArray array = new JSONArray(jsonObj.getString("message"));
			list = new ArrayList<KeyValueData>();
			// Both the key and the label are the missionIssue text.
			for (int i = 0; i < array.length(); i++) {
				list.add(new KeyValueData(array.getJSONObject(i).getString("missionIssue"), array.getJSONObject(i).getString("missionIssue")));
			}
		} catch (JSONException e) {
		}
		return list;
	}

	public static List<String> getSpinnerIssue(String jsonData) {

		List<String> list = null;
		try {
			// 实例化ArrayList 保存spinner值
			listDataValues = new ArrayList<String>();
			// listDataValues has already been replaced before this parse, so invalid input leaves
			// it an empty list while the method returns null.
			JSONObject jsonObj = new JSONObject(jsonData);
			JSONArray array = new JSONArray(jsonObj.getString("message"));
			list = new ArrayList<String>();

			for (int i = 0; i < array.length(); i++) {
				list.add(array.getJSONObject(i).getString("missionIssue").toString().trim());
				listDataValues.add(array.getJSONObject(i).getString("missionIssue").toString().trim());
			}

		} catch (JSONException e) {

		}

		return list;
	}

	public static List<KeyValueData> getResult(String jsonData, String[] fields) {
		List<KeyValueData> list_Room = null;
		try {
			// A false success flag returns null without reading root. fields must hold at least
			// two names, the key field first and the label field second, each trimmed before
			// lookup.
			boolean results = getRequestResult(jsonData);

			if (results) {
				JSONObject jsonObj = new JSONObject(jsonData);
				JSONArray array = jsonObj.getJSONArray("root");
				list_Room = new ArrayList<KeyValueData>();

				for (int i = 0; i < array.length(); i++) {
					list_Room.add(new KeyValueData(""
							+ array.getJSONObject(i).getString(fields[0].trim()),
							array.getJSONObject(i).getString(fields[1].trim())));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list_Room;
	}

	/**
	 * 用于解析获得人员清单
	 */
	public static Map<Object, Object> getResults(String jsonData) {
		Map<Object, Object> map = null;
		try {
			boolean results = getRequestResult(jsonData);
			if (results) {
				JSONObject jsonObj = new JSONObject(jsonData);
				JSONArray array = jsonObj.getJSONArray("root");
				int count = array.length();
				Log.i("count", String.valueOf(count));
				// name and ids are parallel: index i of both comes from the same root element.
				// Both are stored in the map as String[] under userRealname and userId.
				String[] name = new String[count];
				String[] ids = new String[count];
				map = new HashMap<Object, Object>();
				for (int i = 0; i < count; i++) {
					JSONObject job = (JSONObject) array.opt(i);
					name[i] = job.getString("userRealname").toString();
					ids[i] = job.getString("userId").toString();
				}
				map.put("userRealname", name);
				map.put("userId", ids);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 图表分析
	 */
	public static Map<Object, Object> getDataAnalysisChart(String jsonData, String gcIds) {
		// The pattern keeps one decimal, and the US symbols force a dot separator, so the text
		// parses back with Double.parseDouble under any device locale.
		DecimalFormat df = new DecimalFormat("####.0", new DecimalFormatSymbols(Locale.US));
		Map<String, String> temp = new HashMap<String, String>();
		Map<Object, Object> mapData = new HashMap<Object, Object>();
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			JSONObject jsonObject = jsonObj.getJSONObject("message");
			JSONArray jsonArrayPrice = jsonObject.getJSONArray("price");
			JSONArray jsonArrayAvg = jsonObject.getJSONArray("avg");
			List<String> listQiao = new ArrayList<String>();
			JSONArray jsonArrayQihao = jsonObject.getJSONArray("qihaoList");
			int qihaoCount = jsonArrayQihao.length();// 期号
			int priceCount = jsonArrayPrice.length();// 价格
			int avgCount = jsonArrayAvg.length();// 平均价
			// Returns null when there are no period labels or no prices. A JSONException later
			// returns the map with whatever was already put, such as only qihao.
			if (qihaoCount <= 0 || priceCount <= 0) {
				return null;
			}
			for (int q = 0; q < qihaoCount; q++) {
				listQiao.add(jsonArrayQihao.optString(q).toString());
			}
			mapData.put("qihao", listQiao);
			List<KeyValueData> list = new ArrayList<KeyValueData>();
			List<KeyValueData> listAvg = new ArrayList<KeyValueData>();

			List<String> listGcId = new ArrayList<String>();
			double[] avgPrice = new double[priceCount];
			double[] avg = new double[avgCount];
			for (int i = 0; i < priceCount; i++) {
				// gcId-价格
				String[] key = jsonArrayPrice.optString(i).split("-");
				avgPrice[i] = Double.valueOf(key[1]);
				list.add(new KeyValueData(key[0], key[1]));
				// temp records the ids already seen, so listGcId holds each id once in first-seen
				// order, while list keeps every pair.
				if (temp.get(key[0]) == null) {
					temp.put(key[0], key[0]);
					listGcId.add(key[0]);
				}
			}
			for (int k = 0; k < avgCount; k++) {
				String[] key = jsonArrayAvg.optString(k).split("-");
				avg[k] = Double.valueOf(key[1]);
				listAvg.add(new KeyValueData(key[0], key[1]));
			}
			// After sorting, the last element is the highest price. With prices 35.5 and 83.37,
			// max is 103.37, stored as 103.4, and scaleSpace is 20.674, stored as 20.7.
			Arrays.sort(avgPrice);
			double max = avgPrice[avgPrice.length - 1] + 20;
			mapData.put("max", Double.parseDouble(df.format(max)));
			mapData.put("scaleSpace", Double.parseDouble(df.format(max / 5)));
			mapData.put("gcid", listGcId);
			mapData.put("price", list);
			mapData.put("avg", listAvg);
		} catch (JSONException e) {
			Log.i("JSONException", e.toString());
		}
		return mapData;
	}

	/**
	 * An empty array gives 0 divided by 0, which is NaN for doubles.
	 */
	public static double average(double[] a) {
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			sum += a[i];
		}
		return sum / a.length;
	}

	/**
	 * 解析各种类材料
	 */
	public static Map<Object, Object> getTaskSpeciesResults(String jsonData) {
		Map<Object, Object> map = null;
		try {
			boolean results = getRequestResult(jsonData);
			if (results) {
				JSONObject jsonObj = new JSONObject(jsonData);
				// Reads the message array, not root, after the success check. The four arrays are
				// parallel by index, and only gcId is trimmed.
				JSONArray array = jsonObj.getJSONArray("message");
				int count = array.length();
				String[] muName = new String[count];
				String[] gcName = new String[count];
				String[] gcId = new String[count];
				String[] gcSpecification = new String[count];
				map = new HashMap<Object, Object>();
				for (int i = 0; i < count; i++) {
					JSONObject jsonObject2 = (JSONObject) array.opt(i);
					gcName[i] = jsonObject2.getString("gcName").toString();
					gcId[i] = jsonObject2.getString("gcId").trim().toString();
					gcSpecification[i] = jsonObject2.getString("gcSpecification").toString();
					muName[i] = jsonObject2.getString("muName").toString();
				}
				map.put("gcName", gcName);
				map.put("gcId", gcId);
				map.put("gcSpecification", gcSpecification);
				map.put("muName", muName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 获取组织机构
	 * 
	 * @param jsonData 解析数据源
	 * @param fields 需要哪些字段
	 */
	public static List<KeyValueData> getAllOrgan(String jsonData, String[] fields) {
		List<KeyValueData> list_Room = null;
		try {
			boolean results = getRequestResult(jsonData);

			if (results) {
				JSONObject jsonObj = new JSONObject(jsonData);
				JSONArray array = jsonObj.getJSONArray("root");
				list_Room = new ArrayList<KeyValueData>();
				// str is replaced before the loop, so if a lookup fails midway its remaining slots
				// stay null and the partial list is returned.
				str = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					String id = array.getJSONObject(i).getString(fields[0].trim());
					str[i] = id;
					list_Room.add(new KeyValueData("" + id, array.getJSONObject(i).getString(fields[1].trim())));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list_Room;
	}

	/**
	 * 用于解析获得人员（组织）清单
	 */
	public static Map<Object, Object> getResultUser(String jsonData) {
		Map<Object, Object> map = null;
		try {
			boolean results = getRequestResult(jsonData);
			if (results) {
				JSONObject jsonObj = new JSONObject(jsonData);
				JSONArray array = jsonObj.getJSONArray("root");
				int count = array.length();
				Log.i("count", String.valueOf(count));
				String[] name = new String[count];
				String[] ids = new String[count];
				map = new HashMap<Object, Object>();
				for (int i = 0; i < count; i++) {
					JSONObject job = (JSONObject) array.opt(i);
					// Same shape as getResults, but reads orgName and orgId and stores them under
					// names and ids.
					name[i] = job.getString("orgName").toString();
					ids[i] = job.getString("orgId").toString();
				}
				map.put("names", name);
				map.put("ids", ids);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 获取页面的记录数
	 */
	public static String getPageSize(String jsonData) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonData);
		// Reads detailPageSize from the top level, while the page total and totalProperty below
		// come from inside message. Each of these three throws JSONException when its key is
		// missing.
		Object obj = jsonObj.get("detailPageSize").toString().trim();
		return obj.toString();
	}

	/**
	 * 获取message中的detailPageTotal
	 */
	public static String getPageTotal(String jsonData) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonData);
		JSONObject obj = jsonObj.getJSONObject("message");
		String pageTotal = obj.getString("detailPageTotal").toString();
		return pageTotal;
	}

	/**
	 * 获取message中的totalProperty
	 */
	public static String getTotalProperty(String jsonData) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonData);
		JSONObject obj = jsonObj.getJSONObject("message");
		String pageTotal = obj.getString("totalProperty").toString();
		return pageTotal;
	}

	public static JSONObject parseObj(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		return jsonObj;
	}

}
