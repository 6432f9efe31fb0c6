/*
 * Gson wrapper whose result array holds the countries that getCountry returns.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

public class CountryResponse {
	@SerializedName("result")
	public CountryDetail[] result;
}
