/*
 * Public, yet declares no members, so it adds no constants or methods.
 */
package com.welmerel.bizcal.data.provider;

public interface SyncColumns {
}
