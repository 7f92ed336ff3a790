// Replacement of the shanku utilslibrary (so.shanku.utilslibrary.httputils.JsonParseHelper): JSON array text
// to a list of this package's JsonMap (parsed by the aym JsonParseHelper).
package so.shanku.utilslibrary.httputils;

import java.util.ArrayList;
import java.util.List;

public class JsonParseHelper {

	/** 空或无效时为空列表 */
	public static List<JsonMap<String, Object>> getList_JsonMap(String json) {
		List<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
		for (aym.util.json.JsonMap<String, Object> item : aym.util.json.JsonParseHelper.getList_JsonMap(json)) {
			JsonMap<String, Object> map = new JsonMap<String, Object>();
			map.putAll(item);
			list.add(map);
		}
		return list;
	}
}
