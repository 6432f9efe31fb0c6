/*
 * One gift card entry with id, description and amount, all kept as strings.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

public class Giftcardsdata {
	@SerializedName("id")
	public String id;
	public String description;
	public String amount;
}
