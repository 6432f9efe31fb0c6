/*
 * Parsed from Processinit.json by getOfferProcessInit; result lists OfferProcessDetailInit
 * entries.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfferProcessInit {
	@SerializedName("result")
	public List<OfferProcessDetailInit> result;
}
