/*
 * Gift card payload: an image string, a message, and the list of card entries under result.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiftCardDetails {
	@SerializedName("image")
	public String image;
	public String message;
	public List<Giftcardsdata> result;
}
