/*
 * One mobile number entry of a profile, paired with a status string.
 */
package com.dorvotia.json;

public class MobileData {
	public String status;
	public String number;
}
