/*
 * Holds one string that Gson binds to the forgotpasswordrequest JSON key.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordRequest {
	@SerializedName("forgotpasswordrequest")
	public String forgotpasswordrequest;
}
