/*
 * A user's profile, parsed directly without a result wrapper: referral data and amounts as
 * strings, plus lists of mobile and email entries, stored in Global.profileDetail.
 */
package com.dorvotia.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileDetail {
	@SerializedName("user_id")
	public String user_id;
	public String refercode;
	public String numberreffered;
	public String refferal_text;
	public String earnamount;
	public String expenseamount;
	public String referamount;
	public List<MobileData> mobile;
	public List<EmailData> email;
	public String limit_amount_to_cash_out;
}
