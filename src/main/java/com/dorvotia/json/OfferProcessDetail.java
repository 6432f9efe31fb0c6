/*
 * One tracked offer: id, sub_id, amount, package and duration as strings, with startTime kept as a
 * long.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

public class OfferProcessDetail {
	public String id;
	public long startTime;
	public String duration;
	@SerializedName("sub_id")
	public String sub_id;
	public String amount;
	public String packages;
}
