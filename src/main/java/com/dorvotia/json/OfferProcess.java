/*
 * Parsed from Watch.json or Process.json; result is an empty list when the file text lacks it.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfferProcess {
	@SerializedName("result")
	public List<OfferProcessDetail> result;
}
