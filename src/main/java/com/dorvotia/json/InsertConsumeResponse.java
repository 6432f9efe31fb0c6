/*
 * Reply to insertconsumeoffer; result holds the server's string, or null when the call fails.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

public class InsertConsumeResponse {
	@SerializedName("result")
	public String result;
}
