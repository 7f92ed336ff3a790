// Replacement of the aym library (aym.util.json.JsonParseHelper): JSON text to JsonMap / List<JsonMap>, on org.json.
package aym.util.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseHelper {

	/** JSON 数组文本 → 列表 (只取其中的对象); 空或无效时为空列表 */
	public static List<JsonMap<String, Object>> getList_JsonMap(String json) {
		List<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
		if (json == null || json.trim().length() == 0) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				Object item = array.opt(i);
				if (item instanceof JSONObject) {
					list.add(toJsonMap((JSONObject) item));
				}
			}
		} catch (JSONException e) {
			list.clear();
		}
		return list;
	}

	/** JSON 对象文本 → JsonMap; 空或无效时为空的 JsonMap */
	public static JsonMap<String, Object> getJsonMap(String json) {
		if (json == null || json.trim().length() == 0) {
			return new JsonMap<String, Object>();
		}
		try {
			return toJsonMap(new JSONObject(json));
		} catch (JSONException e) {
			return new JsonMap<String, Object>();
		}
	}

	public static JsonMap<String, Object> getJsonMap_JsonMap(String json, String key) {
		return getJsonMap(json).getJsonMap(key);
	}

	public static List<JsonMap<String, Object>> getJsonMap_List_JsonMap(String json, String key) {
		return getJsonMap(json).getList_JsonMap(key);
	}

	/** 按路径取值, 如 {"Msg"}; 取不到时为 "" */
	public static String getAttribute(String json, String[] path) {
		JsonMap<String, Object> map = getJsonMap(json);
		for (int i = 0; i < path.length - 1; i++) {
			map = map.getJsonMap(path[i]);
		}
		return path.length == 0 ? "" : map.getStringNoNull(path[path.length - 1]);
	}

	static JsonMap<String, Object> toJsonMap(JSONObject object) {
		JsonMap<String, Object> map = new JsonMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toJava(object.opt(key)));
		}
		return map;
	}

	private static Object toJava(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			return toJsonMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.opt(i)));
			}
			return list;
		}
		return value;
	}

	/** Map / List / org.json / 基本值 → JSON 文本 */
	static String toJson(Object value) {
		Object json = JSONObject.wrap(value);
		return json == null ? String.valueOf(value) : json.toString();
	}
}
