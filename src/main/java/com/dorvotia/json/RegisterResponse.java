/*
 * Single result string shared by the register, password and verification replies in JsonUtils.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse {
	@SerializedName("result")
	public String result;
}
