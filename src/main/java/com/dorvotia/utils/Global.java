/*
 * Process-wide static state shared by the app's screens: image settings, the saved login fields, a
 * connectivity helper, offer data and callbacks. AssignGlobalVariables must run before these are
 * read; until then the object fields are null, EarnAmount is "", the counters 0 and the flags
 * false. It updates the context on every call but does the rest only while ConnectionDetector is
 * null, so later calls keep the first load. Other code reads and writes these fields directly and
 * nothing here synchronizes them.
 */
package com.dorvotia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import com.dorvotia.R;
import com.dorvotia.json.JsonUtils;
import com.dorvotia.json.OfferDetail;
import com.dorvotia.json.OfferProcess;
import com.dorvotia.json.OfferProcessInit;
import com.dorvotia.json.ProfileDetail;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Global {
	public static ImageLoader imgLoader;
	public static DisplayImageOptions options;
	public static Context mcontext;
	public static SharedPreferences sharedPreferences;
	public static String mobileNo;
	public static String pin;
	public static String Userid, mobile2, email2;
	public static String Useridtemp;
	public static int pinemail = 0, pinmobile = 0;
	public static ConnectionDetector ConnectionDetector;
	public static boolean offerload=false;
	public static OfferProcess offerWatch;
	public static OfferProcess offerProcess;
	public static OfferProcessInit offerprocessInit;
	public static List<OfferDetail> completed;
	public static ProfileDetail profileDetail;
	public static InstallApplication installapplication;
	public static String smsnoti,emailnoti;
	public static boolean refresh=false;
	public static String EarnAmount="";

	public static void AssignGlobalVariables(Context context) {

		mcontext = context;
		// On API levels above Gingerbread the calling thread's StrictMode policy is replaced with
		// one that permits all disk and network operations on that thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// ConnectionDetector doubles as the initialised marker; it is assigned after the
		// preference reads, so an exception before it lets a later call start over.
		if (Global.ConnectionDetector == null) {
			imgLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			// Missing preferences come back as "", never null.
			mobileNo = sharedPreferences.getString(Constant.mobileNo, "");
			pin = sharedPreferences.getString(Constant.pin, "");
			Userid = sharedPreferences.getString(Constant.ID, "");
			smsnoti = sharedPreferences.getString(Constant.smsnoti, "");
			emailnoti = sharedPreferences.getString(Constant.emailnoti, "");
			Global.ConnectionDetector = new ConnectionDetector(context.getApplicationContext());
			offerload=true;
			offerWatch =JsonUtils.getOfferWatch(context);
			offerProcess =JsonUtils.getOfferProcess(context);
			offerprocessInit =JsonUtils.getOfferProcessInit(context);
			// The completed list starts empty on each first load.
			completed=new ArrayList<OfferDetail>();
		}

	}

}
