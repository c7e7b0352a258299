/*
 * Declares no members, so implementing it adds no constants or methods.
 */
package com.welmerel.bizcal.data.provider;

interface AccountColumns {
}
