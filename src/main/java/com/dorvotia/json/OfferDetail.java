/*
 * One offer in the offer list: display fields, download counts and package name as strings, plus
 * its nested sub-offer entries.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfferDetail {
	@SerializedName("id")
	public String id;
	public String name;
	public String image;
	public String amount;
	public String description;
	public String linkapp;
	public String packagename;
	public String download;
	public String maxdownload;
	public String status;
	public List<Offerdata> offerdata;
}
