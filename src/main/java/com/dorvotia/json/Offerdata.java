/*
 * One sub-offer inside an OfferDetail, keyed by offer_sub_id, with its amount, duration and status
 * as strings.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

public class Offerdata {
	@SerializedName("offer_sub_id")
	public String offer_sub_id;
	public String description;
	public String amount;
	public String duration;
	public String status;
	
}
