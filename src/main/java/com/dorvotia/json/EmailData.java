/*
 * One email entry of a profile, an address paired with a status string.
 */
package com.dorvotia.json;

public class EmailData {
	public String status;
	public String address;
}
