/*
 * Turns the server's GET replies into this package's types, and caches some of them in app-private
 * files. Each fetching method builds a query, gets the body through retrieveStream, and parses it
 * with Gson only when the raw text contains "result" (user_id for the profile); otherwise, or on
 * any exception, it returns an empty object, array or list. getProfile and getOffer share state
 * through Global: both need Global.mcontext for file access, getProfile writes
 * Global.profileDetail and Global.Userid, and getOffer reads and clears Global.offerload. The
 * getOffer* file readers and readJsonData work only on local files.
 */
package com.dorvotia.json;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorvotia.utils.Constant;
import com.dorvotia.utils.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class JsonUtils {

	/**
	 * Base that each endpoint name, such as country.php, is appended to; the query parameters
	 * follow directly after the endpoint.
	 */
	private static final String WEB_SERVICE = "http://www.rewards-api.example/api/";

	/**
	 * 180000 ms is three minutes to connect and, separately, three minutes between reads, so a
	 * stalled server can hold the calling thread that long; Android refuses such blocking network
	 * I/O on the main thread.
	 */
	private static final int NET_CONNECT_TIMEOUT_MILLIS = 180000;
	private static final int NET_READ_TIMEOUT_MILLIS = 180000;

	/**
	 * Names of files in the app's private files directory, read by getOfferWatch, getOfferProcess
	 * and getOfferProcessInit.
	 */
	public static final String OFFER_WATCH_FILE_NAME = "Watch.json";
	public static final String OFFER_PROCESS_FILE_NAME = "Process.json";
	public static final String OFFER_PROCESS_INIT_FILE_NAME = "Processinit.json";
	/**
	 * Prefix that ends in the refercode parameter, so a code has to be appended to make it
	 * complete.
	 */
	public static final String SHARE_URL = "http://www.rewards-api.example/api/referel.php?refercode=";

	static String imagebase64;

	/**
	 * Fetches the country list, falling back to a zero-length array when the fetch fails, the body
	 * lacks result, or parsing throws.
	 */
	public static CountryDetail[] getCountry() {
		String inputstring;
		try {
			inputstring = retrieveStream(WEB_SERVICE + "country.php");
			// A substring test on the raw text, not a parse: any body containing the letters
			// result goes on to Gson, and the same test guards the other methods.
			if (inputstring.contains("result"))
				return new Gson().fromJson(inputstring, CountryResponse.class).result;
		} catch (Exception ignored) {
		}
		return new CountryDetail[0];
	}

	/**
	 * username and password pass through encode while mac is appended as given; every failure
	 * returns a LoginResponse with null fields, so a null result is what callers must check.
	 */
	public static LoginResponse Login(String username, String password, String mac) {

		try {
			String inputstring = retrieveStream(WEB_SERVICE + "userlogin.php?mobileno=" + encode(username) + "&password=" + encode(password)
					+ "&mac=" + mac);
			if (inputstring.contains("result"))
				return new Gson().fromJson(inputstring, LoginResponse.class);
		} catch (Exception ignored) {

		}
		return new LoginResponse();
	}

	/**
	 * Registers a user with every field but mac encoded; a RegisterResponse with a null result
	 * stands for each failure path.
	 */
	public static RegisterResponse insertAppUser(String country, String email, String password, String mobileno,
			String refercode, String mac) {

		try {
			String inputstring = retrieveStream(WEB_SERVICE + "userregister.php?country=" + encode(country) + "&email=" + encode(email)
					+ "&password=" + encode(password) + "&mobileno=" + encode(mobileno) + "&refercode=" + encode(refercode) + "&mac=" + mac);
			if (inputstring.contains("result"))
				return new Gson().fromJson(inputstring, RegisterResponse.class);

		} catch (Exception ignored) {
			return new RegisterResponse();
		}
		return new RegisterResponse();
	}
	

	/**
	 * Sends the encoded userid as the field parameter to forgetpass.php; failure gives a
	 * RegisterResponse with a null result.
	 */
	public static RegisterResponse CheckUser(String userid) {

		try {
			String inputstring = retrieveStream(WEB_SERVICE + "forgetpass.php?field=" + encode(userid));
			if (inputstring.contains("result"))
				return new Gson().fromJson(inputstring, RegisterResponse.class);
		} catch (Exception e) {
			return new RegisterResponse();

		}
		return new RegisterResponse();
	}
	

	/**
	 * Parses a body the caller already fetched; there is no try block, so malformed JSON that
	 * still contains result throws Gson's JsonSyntaxException to the caller.
	 */
	public static OperatorNameDetail[] getoperator(String inputstring) {

		if (inputstring.contains("result"))
			return new Gson().fromJson(inputstring, OperatorNameResponce.class).result;
		return new OperatorNameDetail[0];
	}

	
	/**
	 * Sends the encoded field and pass to updatepass.php; failure yields a RegisterResponse with a
	 * null result.
	 */
	public static RegisterResponse Resetpassword(String userid, String password) {

		try {
			String inputstring = retrieveStream(WEB_SERVICE + "updatepass.php?field=" + encode(userid) + "&pass=" + encode(password));
			if (inputstring.contains("result"))
				return new Gson().fromJson(inputstring, RegisterResponse.class);

		} catch (Exception e) {
			return new RegisterResponse();

		}
		return new RegisterResponse();
	}
	

	/**
	 * Online it fetches and caches the profile, offline it parses the last cached copy;
	 * Global.mcontext must be set because both the cache write and read use it. Every path,
	 * exceptions included, assigns Global.profileDetail, falling back to an empty ProfileDetail
	 * whose fields are null.
	 */
	public static void getProfile(String userid) {
		String inputstring;
		try {
			if (Global.ConnectionDetector.isInternetAvailble()) {
				inputstring = retrieveStream(WEB_SERVICE + "userdetails.php?userid=" + userid);
				// Tests for user_id rather than result because the body is parsed straight into
				// ProfileDetail, with no result wrapper.
				if (inputstring.contains("user_id")) {
					Global.profileDetail = new Gson().fromJson(inputstring, ProfileDetail.class);
					// Global.Userid changes only after a successful parse; the empty fallbacks
					// leave its old value.
					Global.Userid = Global.profileDetail.user_id;
					// The raw body is saved under Constant.getprofile so the offline branch can
					// parse it later.
					saveJsonData(Global.mcontext, Constant.getprofile, inputstring);
				} else {
					Global.profileDetail = new ProfileDetail();
				}
			} else {
				// readJsonData returns an empty string when nothing was cached, and that fails the
				// user_id test.
				inputstring = readJsonData(Global.mcontext, Constant.getprofile);
				if (inputstring.contains("user_id")) {
					Global.profileDetail = new Gson().fromJson(inputstring, ProfileDetail.class);
					Global.Userid = Global.profileDetail.user_id;
				} else {
					Global.profileDetail = new ProfileDetail();
				}
			}

		} catch (Exception ignored) {
			Global.profileDetail = new ProfileDetail();

		}
	}

	/**
	 * Calls the server only while a connection exists and Global.offerload is true; a good reply
	 * clears offerload and is cached, so later calls read the cached file until offerload becomes
	 * true again.
	 */
	public static List<OfferDetail> getOffer(String userid) {

		String inputstring;
		try {
			if (Global.ConnectionDetector.isInternetAvailble() && Global.offerload) {
				inputstring = retrieveStream(WEB_SERVICE + "offerdetails.php?userid=" + userid);

				// If this online reply lacks result, the else branch is skipped, so the cache is
				// not read and an empty list comes back; offerload stays true and the next call
				// tries the server again.
				if (inputstring.trim().contains("result")) {
					Global.offerload = false;
					saveJsonData(Global.mcontext, Constant.getOffer, inputstring);
					Log.e("webservice call", "service");
					return new Gson().fromJson(inputstring, OfferResponse.class).result;
				}
			}

			else {
				// Reached when offline or when offerload is false; with no cache yet, readJsonData
				// creates an empty file and the empty text gives an empty list.
				inputstring = readJsonData(Global.mcontext, Constant.getOffer);
				Log.e("webservice call", "file call");
				if (inputstring.trim().contains("result")) {
					return new Gson().fromJson(inputstring, OfferResponse.class).result;
				}
			}

		} catch (Exception ignored) {

		}
		return new ArrayList<>();
	}

	/**
	 * Parses an offer body the caller already has; trim does not change the outcome of the result
	 * test, and Gson errors are not caught here.
	 */
	public static List<OfferDetail> getOfferv(String inputstring) {

		if (inputstring.trim().contains("result"))
			return new Gson().fromJson(inputstring, OfferResponse.class).result;
		return new ArrayList<>();
	}

	/**
	 * Same rule as getOfferv for transaction history: an empty list when result is absent, Gson
	 * exceptions passed to the caller.
	 */
	public static List<TransactionDetails> getHistory(String inputstring) {

		if (inputstring.trim().contains("result"))
			return new Gson().fromJson(inputstring, TransactionResponse.class).result;
		return new ArrayList<>();
	}

	/**
	 * These values are concatenated without encode, so their only escaping is retrieveStream
	 * turning spaces into %20.
	 */
	public static InsertConsumeResponse insertconsumeoffer(String userid, String offerid, String subid, String price,
															String duration) {
		String inputstring;

		try {
			inputstring = retrieveStream(WEB_SERVICE + "offerinsert.php?userid=" + userid + "&offerid=" + offerid
					+ "&subid=" + subid + "&price=" + price + "&duration=" + duration);
			if (inputstring.contains("result"))
				return new Gson().fromJson(inputstring, InsertConsumeResponse.class);
		} catch (Exception ignored) {
			return new InsertConsumeResponse();
		}
		return new InsertConsumeResponse();

	}
	
	/**
	 * Sends otp as given with the encoded email and mobile to verify.php; the reply's result is a
	 * string array, null when the call fails.
	 */
	public static SendSMSResponse sendsms(String otp, String mobile, String email) {
		String inputstring;

		try {
			inputstring = retrieveStream(WEB_SERVICE + "verify.php?text=" + otp + "&email=" + encode(email) + "&mobileno=" + encode(mobile));
			if (inputstring.contains("result"))
				return new Gson().fromJson(inputstring, SendSMSResponse.class);
		} catch (Exception ignored) {
			return new SendSMSResponse();
		}
		return new SendSMSResponse();

	}
	
	/**
	 * Overload that sends the encoded userid as field and otp as text to forgetverify.php.
	 */
	public static SendSMSResponse sendsms(String otp, String userid) {
		String inputstring;
		try {
			inputstring = retrieveStream(WEB_SERVICE + "forgetverify.php?field=" + encode(userid) + "&text=" + otp);
			if (inputstring.contains("result"))
				return new Gson().fromJson(inputstring, SendSMSResponse.class);
		} catch (Exception e) {
			return new SendSMSResponse();
		}
		return new SendSMSResponse();

	}
	
	/**
	 * Sends the encoded mobile as field and otp as text to smsotp.php; failures give a
	 * RegisterResponse with a null result.
	 */
	public static RegisterResponse addnewnumber(String Mobile, String otp) {
		String inputstring;
		try {
			inputstring = retrieveStream(WEB_SERVICE + "smsotp.php?" + "field=" + encode(Mobile) + "&text=" + otp);
			if (inputstring.contains("result"))
				return new Gson().fromJson(inputstring, RegisterResponse.class);
		} catch (Exception e) {
			return new RegisterResponse();
		}
		return new RegisterResponse();

	}
	
	/**
	 * Email counterpart of addnewnumber, sending the same field and text parameters to
	 * emailotp.php.
	 */
	public static RegisterResponse addnewemail(String newemail, String otp) {
		String inputstring;
		try {
			inputstring = retrieveStream(WEB_SERVICE + "emailotp.php?" + "field=" + encode(newemail) + "&text=" + otp);
			if (inputstring.contains("result"))
				return new Gson().fromJson(inputstring, RegisterResponse.class);
		} catch (Exception e) {
			return new RegisterResponse();
		}
		return new RegisterResponse();

	}
	
	/**
	 * Sends userid as given and newmobile encoded to smsotpverify.php.
	 */
	public static RegisterResponse addnewnumberverity(String userid, String newmobile) {
		String inputstring;
		try {
			inputstring = retrieveStream(WEB_SERVICE + "smsotpverify.php?" + "userid=" + userid + "&newmobile=" + encode(newmobile));
			if (inputstring.contains("result"))
				return new Gson().fromJson(inputstring, RegisterResponse.class);
		} catch (Exception e) {
			return new RegisterResponse();
		}
		return new RegisterResponse();

	}
	
	/**
	 * Email counterpart of addnewnumberverity; the encoded address goes in the newmemail
	 * parameter.
	 */
	public static RegisterResponse addnewemailverity(String userid, String newemail) {
		String inputstring;
		try {
			inputstring = retrieveStream(WEB_SERVICE + "emailotpverify.php?" + "userid=" + userid + "&newmemail=" + encode(newemail));
			if (inputstring.contains("result"))
				return new Gson().fromJson(inputstring, RegisterResponse.class);
		} catch (Exception e) {
			return new RegisterResponse();
		}
		return new RegisterResponse();

	}

	/**
	 * Reads only local storage; when the text lacks result it returns an OfferProcess with an
	 * empty, non-null list, so callers can iterate without a null check.
	 */
	public static OfferProcess getOfferWatch(Context context) {

		String inputstring;
		OfferProcess result;
		inputstring = readJsonData(context, OFFER_WATCH_FILE_NAME);
		if (inputstring.contains("result"))
			return new Gson().fromJson(inputstring, OfferProcess.class);

		result = new OfferProcess();
		result.result = new ArrayList<>();
		return result;
	}

	/**
	 * Same pattern as getOfferWatch, applied to the Process.json file.
	 */
	public static OfferProcess getOfferProcess(Context context) {

		String inputstring;
		OfferProcess result;
		inputstring = readJsonData(context, OFFER_PROCESS_FILE_NAME);
		if (inputstring.contains("result"))
			return new Gson().fromJson(inputstring, OfferProcess.class);

		result = new OfferProcess();
		result.result = new ArrayList<>();
		return result;
	}

	/**
	 * Same pattern for Processinit.json, falling back to an OfferProcessInit with an empty list.
	 */
	public static OfferProcessInit getOfferProcessInit(Context context) {

		String inputstring;
		OfferProcessInit result;
		inputstring = readJsonData(context, OFFER_PROCESS_INIT_FILE_NAME);
		if (inputstring.contains("result"))
			return new Gson().fromJson(inputstring, OfferProcessInit.class);

		result = new OfferProcessInit();
		result.result = new ArrayList<>();
		return result;
	}

	/** A value as a query string carries it, so that characters such as &, # or + reach the server as typed. */
	private static String encode(String value) throws UnsupportedEncodingException {
		// String.valueOf turns a null argument into the four characters null instead of throwing;
		// URLEncoder then writes a space as + and, for example, a@b&c as a%40b%26c.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * Runs a blocking GET and returns the whole body as one string, or an empty string after an
	 * IOException, which the callers' text checks then reject.
	 */
	public static String retrieveStream(String url) {
		String urS;
		try {
			// Raw spaces cannot appear in a request URL, so they are escaped here; for example an
			// unencoded value "a b" is sent as a%20b.
			url = url.replace(" ", "%20");
			URL requrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) requrl.openConnection();
			conn.setReadTimeout(NET_READ_TIMEOUT_MILLIS /* milliseconds */);
			conn.setConnectTimeout(NET_CONNECT_TIMEOUT_MILLIS /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8");
			// The \A delimiter matches only at the start of input, so next() returns everything as
			// one token; an empty body makes next() throw NoSuchElementException, which is not an
			// IOException and reaches the caller's own catch.
			urS = scanner.useDelimiter("\\A").next();
			scanner.close();
			conn.disconnect();
		} catch (IOException e) {
			urS = "";
			e.printStackTrace();
		}
		return urS;
	}

	/**
	 * Writes the text to a private file; MODE_PRIVATE without MODE_APPEND replaces any earlier
	 * content, and a write failure is only logged.
	 */
	public static void saveJsonData(Context context, String filename, String inputstring) {
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					context.openFileOutput(filename, Context.MODE_PRIVATE));
			outputStreamWriter.write(inputstring);
			outputStreamWriter.close();
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	/**
	 * Returns the file's full text, or an empty string when it cannot be read.
	 */
	public static String readJsonData(Context context, String filename) {
		String ret = "";
		String fileLocation = context.getFilesDir().getPath() + "/"
				+ filename;
		File jsonFile = new File(fileLocation);
		try {
			// Creating a missing file first lets openFileInput find it, so a first read yields an
			// empty string instead of a file-not-found log.
			if (!jsonFile.exists()) {
				jsonFile.createNewFile();
			}
			InputStream inputStream = context.openFileInput(filename);

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString;
				StringBuilder stringBuilder = new StringBuilder();

				// readLine drops line breaks, so lines are joined directly; JSON survives because
				// newlines between its tokens are only whitespace.
				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}
}
