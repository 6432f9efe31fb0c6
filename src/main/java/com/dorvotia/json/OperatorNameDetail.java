/*
 * One operator entry pairing an operatorcode with its operatorname, as getoperator returns it.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

public class OperatorNameDetail {
	@SerializedName("operatorcode")
	public String operatorcode;
	public String operatorname;
}
