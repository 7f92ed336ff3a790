// Stand-in for Umeng social (com.umeng.socialize.utils.Log): the SDK's log switch.
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = false;
}
