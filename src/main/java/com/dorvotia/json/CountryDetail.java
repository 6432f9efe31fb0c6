/*
 * Gson target for one country entry; country_id is mapped by annotation and the other fields by
 * their own names.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

public class CountryDetail {
	@SerializedName("country_id")
	public String country_id;
	public String country_code;
	public String country_name;
	public String country_icon;
}
