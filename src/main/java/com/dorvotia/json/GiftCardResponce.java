/*
 * Gson wrapper whose result object carries the gift card image, message and list.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

public class GiftCardResponce {
	@SerializedName("result")
	public GiftCardDetails result;
}
