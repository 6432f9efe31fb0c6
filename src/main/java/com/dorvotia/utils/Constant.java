/*
 * Shared string constants: preference keys, registration and earn/redeem field keys, font file
 * names and user-facing messages. Most fields are public static but not final, so any code can
 * reassign them and every reader then sees the new value. The stored key is the field's value, not
 * its name; Global reads mobileNo, pin, ID, smsnoti and emailnoti from the default
 * SharedPreferences using these keys.
 */
package com.dorvotia.utils;

public class Constant {
	public static String AppFont="Ubuntu-L_0.ttf";
	public static String TitleFont="Ubuntu-M.ttf";
	public final static String RegisterId = "RegisterId";
	public static final String SENDER_ID = "YOUR_SENDER_ID"; // Google Project Number
	//Global object
	public static String ID = "ID";
	public static String OfferCategoryId = "OfferCategoryId";
	public static String mobileNo = "mobileNo";
	public static String pin = "pin";
	/**
	 * These two keys are the short values "sms" and "email", not the field names.
	 */
	public static String smsnoti="sms";
	public static String emailnoti="email";
	//Register  
	
	public static String firstName = "firstName";
	public static String lastName = "lastName";
	public static String dob = "dob";
	public static String gender = "gender";
	public static String countryId = "countryId";
	public static String stateId= "stateId";
	public static String cityId = "cityId";
	public static String pinCode = "pinCode";
	public static String interestId = "interestId";
	//Earn Reedem
	public static String regDate = "regDate";
	/**
	 * Values differ from the field names in case, for example earnAmount is "earnamount", so code
	 * should always go through the field.
	 */
	public static String earnAmount = "earnamount";
	public static String reedemAmount = "reedemamount";
	//static string message
	public static String Neterror = "Please check your internet connection settings.";
	public static String logoutdialogmsg = "Are you sure to want to logout?";
	public static String logoutmsg = "Logout successfully.";
	public static String backExitmsg = "Press Again to Exit!";
	public static String invalidUser = "Invalid User";
	public static String invalidurl = "URL not available";
	public static String profileupdated = "Profile updated successfully";
	public static String technicalerror = "Technical Error";
	public static String countryselection = "Please select country";
	public static String stateselection = "Please select state";
	public static String cityselection = "Please select city";
	public static String interestselection = "Please select interest";
	public static String rechargedialogtitle = "Are you sure to want to Recharge?";
	public static String feedbackupdated = "Feedback submitted successfully";
	
	public static String getprofile = "getprofile";
	public static String getOffer = "getOffer";

}
