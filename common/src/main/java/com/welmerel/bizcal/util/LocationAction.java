package com.welmerel.bizcal.util;

/**
 * What a part of an event location leads to. The ordinal is the key of the integer based action
 * maps of {@link LocationUtil#getActionsFromLocationString(android.content.Context, String)}.
 */
public enum LocationAction {
	MAP,
	PHONE,
	EMAIL,
	WEBSITE
}
