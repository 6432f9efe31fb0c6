/*
 * Fixed request addresses for JSON array, JSON object, plain string and image fetches, all final
 * and referenced by name.
 */
package com.dorvotia.utils;

public class Const {

	public static final String URL_JSON_ARRAY = "http://api.androidhive.info/volley/person_array.json";
	public static final String URL_STRING_REQ = "http://api.androidhive.info/volley/string_response.html";
	public static final String URL_JSON_OBJECT = "http://api.androidhive.info/volley/person_object.json";
	public static final String URL_IMAGE = "http://api.androidhive.info/volley/volley-image.jpg";

}
