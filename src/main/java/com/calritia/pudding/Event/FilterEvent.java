/*
 * Carries a mutable, initially empty list of string-to-string maps as an event payload.
 */
package com.calritia.pudding.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 筛选事件
 */

public class FilterEvent {
	public List<HashMap<String,String>> filterList = new ArrayList<>();
}
