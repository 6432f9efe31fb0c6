/*
 * Wrapper whose result array getoperator hands back to its caller.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

public class OperatorNameResponce {

	@SerializedName("result")
	public OperatorNameDetail[] result;

}
