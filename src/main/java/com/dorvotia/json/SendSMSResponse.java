/*
 * Reply to both sendsms overloads; result is a string array, null on failure.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

public class SendSMSResponse {
	@SerializedName("result")
	public String[] result;
}
