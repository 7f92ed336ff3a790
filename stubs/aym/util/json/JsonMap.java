// Replacement of the aym library (aym.util.json.JsonMap): a HashMap read as JSON data.
// Nested objects/arrays are held as JsonMap/List; their text form is JSON.
package aym.util.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/** 原样的文本, 缺失或 JSON null 时为 null; 嵌套的对象/数组为 JSON 文本 */
	public String getString(String key) {
		Object value = get(key);
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof Map || value instanceof List) {
			return JsonParseHelper.toJson(value);
		}
		return value.toString();
	}

	/** 去掉首尾空白的文本, 缺失或 "null" 时为 "" */
	public String getStringNoNull(String key) {
		return getStringNoNull(key, "");
	}

	public String getStringNoNull(String key, String def) {
		String value = getString(key);
		if (value == null || "null".equals(value.trim())) {
			return def;
		}
		return value.trim();
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int def) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		String text = getStringNoNull(key);
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(text);
			} catch (NumberFormatException e1) {
				return def;
			}
		}
	}

	public double getDouble(String key) {
		return getDouble(key, 0);
	}

	public double getDouble(String key, double def) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(getStringNoNull(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 仅 true / "true" / "1" 为真 */
	public boolean getBoolean(String key) {
		String value = getStringNoNull(key);
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	/** 值可为 JSON 文本、JSONObject 或 Map (JsonMap 原样返回); 缺失时为空的 JsonMap */
	@SuppressWarnings("unchecked")
	public JsonMap<String, Object> getJsonMap(String key) {
		Object value = get(key);
		if (value instanceof JsonMap) {
			return (JsonMap<String, Object>) value;
		}
		if (value instanceof Map) {
			JsonMap<String, Object> map = new JsonMap<String, Object>();
			map.putAll((Map<String, Object>) value);
			return map;
		}
		if (value instanceof JSONObject) {
			return JsonParseHelper.toJsonMap((JSONObject) value);
		}
		if (value instanceof String) {
			return JsonParseHelper.getJsonMap((String) value);
		}
		return new JsonMap<String, Object>();
	}

	/** 值可为 JSON 文本、JSONArray 或 List; 每次返回新的列表; 缺失时为空列表 */
	public List<JsonMap<String, Object>> getList_JsonMap(String key) {
		Object value = get(key);
		if (value instanceof String) {
			return JsonParseHelper.getList_JsonMap((String) value);
		}
		if (value instanceof List || value instanceof JSONArray) {
			return JsonParseHelper.getList_JsonMap(JsonParseHelper.toJson(value));
		}
		return new ArrayList<JsonMap<String, Object>>();
	}
}
