package com.software.taobei.util;

import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;

import java.util.List;

/**
 * 把 JsonMap 列表转成 JSON 文本
 */
public class MyJsonMapOrList2JsonStrUtils<K, V> {

	public String listJsonMap2Json(List<JsonMap<K, V>> list) {
		return new JsonMapOrListJsonMap2JsonUtil<K, V>().listJsonMap2Json(list);
	}
}
