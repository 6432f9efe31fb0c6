/*
 * Wrapper whose result list getOffer and getOfferv return directly.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfferResponse {
	@SerializedName("result")
	public List<OfferDetail> result;
}
