/*
 * Carries a single public time string as an event payload; it starts null.
 */
package com.calritia.pudding.Event;

/**
 * 刷新待办事件
 */

public class NewTotoEvent {
	public String actionTime;
}
