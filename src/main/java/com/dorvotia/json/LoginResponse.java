/*
 * Reply to Login: result and userid strings, both null when the request fails or lacks result.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
	@SerializedName("result")
	public String result;
	public String userid;
}
