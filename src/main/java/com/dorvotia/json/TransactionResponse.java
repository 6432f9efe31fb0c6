/*
 * Wrapper whose result list getHistory returns for a body the caller already fetched.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionResponse {
	@SerializedName("result")
	public List<TransactionDetails> result;
}
