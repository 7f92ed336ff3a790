// Replacement of the aym library (aym.util.json.JsonMapOrListJsonMap2JsonUtil): List<JsonMap> to JSON array text.
package aym.util.json;

import java.util.List;

public class JsonMapOrListJsonMap2JsonUtil<K, V> {

	public String listJsonMap2Json(List<JsonMap<K, V>> list) {
		return JsonParseHelper.toJson(list);
	}
}
