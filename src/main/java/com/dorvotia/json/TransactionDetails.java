/*
 * One history entry with a date, a transaction type and a description, all strings.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

public class TransactionDetails {
	@SerializedName("date")
	public String date;
	public String transactiontype;
	public String description;
}
