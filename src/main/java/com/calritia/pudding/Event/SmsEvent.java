/*
 * Carries one public string field as an event payload; it stays null until set.
 */
package com.calritia.pudding.Event;

public class SmsEvent {
	public String smsInfo;
}
