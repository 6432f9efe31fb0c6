/*
 * Moves reward offers through three stages, each persisted as JSON: pending
 * (Global.offerprocessInit), watched (Global.offerWatch) and timed (Global.offerProcess). Each run
 * takes one snapshot of the running processes. An offer counts as open when a process name equals
 * its package and that package is installed. A running pending offer becomes watched. A watched
 * offer that is still running either gets a deadline of now plus its duration in minutes and
 * becomes timed, or is reported at once when the duration is not positive; a watched offer that
 * has stopped returns to pending. Timed offers past their deadline are reported to the server, and
 * every change rewrites the affected file.
 */
package com.dorvotia;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.dorvotia.json.InsertConsumeResponse;
import com.dorvotia.json.JsonUtils;
import com.dorvotia.json.OfferProcess;
import com.dorvotia.json.OfferProcessDetail;
import com.dorvotia.json.OfferProcessDetailInit;
import com.dorvotia.json.OfferProcessInit;
import com.dorvotia.utils.Global;

import java.util.Calendar;
import java.util.List;

public class SyncTrackingData extends IntentService
{

	ActivityManager activityManager;
	/**
	 * Taken once per run, so a process started later in the same run is not seen by any stage.
	 */
	List<ActivityManager.RunningAppProcessInfo> procInfos;
	String amount;
	String offername;
	private List<PackageInfo> packageList;
	private PackageManager packageManager;
	private InsertConsumeResponse consumeresponse;
	public SyncTrackingData(String paramString)
	{
		super(paramString);
	}

	public SyncTrackingData()
	{
		super("Sync Tracker Online");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Log.e("sync","sync");
		activityManager =
			(ActivityManager) getSystemService(ACTIVITY_SERVICE);
		procInfos = activityManager.getRunningAppProcesses();

		// Nothing runs unless the connection checker exists and reports a connection, the profile
		// has a user id, and a mobile number is stored.
		if(Global.ConnectionDetector != null && Global.ConnectionDetector.isInternetAvailble()&&Global.profileDetail!=null&&Global.profileDetail.user_id!=null&&Global.mobileNo.length() > 0)
		{
			// Must be set before any isPackageExisted call, because that method reads this field.
			packageManager = getApplication().getPackageManager();
			packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

			if(Global.offerprocessInit != null && Global.offerWatch != null)
			{
				OfferProcessDetailInit _opdi;
				// Walks backward so that removing the current entry does not shift the entries
				// still to be visited.
				for(int i = Global.offerprocessInit.result.size() - 1; i > -1; i--)
				{

					_opdi = Global.offerprocessInit.result.get(i);					
					if(isPackageExisted(_opdi.packages))
					{
						for(int j = 0; j < procInfos.size(); j++)
						{
							if(procInfos.get(j).processName.equals(_opdi.packages))
							{			
								
								// The new watch entry copies the pending offer with startTime 0;
								// the real deadline is set only when it is promoted in the next
								// stage.
								OfferProcessDetail opd = new OfferProcessDetail();
								opd.id = _opdi.id;
								opd.sub_id=_opdi.sub_id; 
								opd.packages = _opdi.packages;
								opd.startTime = 0;
								opd.amount = _opdi.amount;
								opd.duration = _opdi.duration;

								Global.offerWatch.result.add(opd);

								Gson gson = new Gson();
								String data = gson.toJson(Global.offerWatch,OfferProcess.class);
								JsonUtils.saveJsonData(getApplicationContext(),JsonUtils.OFFER_WATCH_FILE_NAME,data);
								
								
								// Removed by object, and the now shorter pending list is written
								// to its own file.
								Global.offerprocessInit.result.remove(_opdi);
								String data2 = gson.toJson(Global.offerprocessInit,OfferProcessInit.class);
								JsonUtils.saveJsonData(getApplicationContext(),JsonUtils.OFFER_PROCESS_INIT_FILE_NAME,data2);																
							}
						}

					}
				}

			}			

			// Runs after the first stage, so an offer promoted there can advance again within the
			// same run.
			if(Global.offerWatch != null)
			{
				for(int i = Global.offerWatch.result.size() - 1; i > -1; i--)
				{
					// The connection is checked again for each entry because the duration-zero
					// branch calls the server.
					if(isPackageExisted(Global.offerWatch.result.get(i).packages) && Global.ConnectionDetector.isInternetAvailble())
					{						
						boolean flagwatch = false;
						for(int j = 0; j < procInfos.size(); j++)
						{
							if(procInfos.get(j).processName.equals(Global.offerWatch.result.get(i).packages))
							{
								flagwatch = true;
							}
						}
						if(flagwatch)
						{
							// Duration is a string of minutes: "5" seen at 10:00 gives a deadline
							// of 10:05.
							int time  = Integer.parseInt(Global.offerWatch.result.get(i).duration);
							if(time > 0)
							{
								Calendar cal = Calendar.getInstance();
								// Calendar is lenient by default and rolls minute overflow into
								// the hour, so 10:58 plus 5 minutes becomes 11:03.
								cal.set(Calendar.MINUTE,cal.get(Calendar.MINUTE) + time);
								Global.offerWatch.result.get(i).startTime = cal.getTimeInMillis();
								Global.offerProcess.result.add(Global.offerWatch.result.get(i));

								Gson gson = new Gson();
								String data = gson.toJson(Global.offerProcess,OfferProcess.class);
								JsonUtils.saveJsonData(getApplicationContext(),JsonUtils.OFFER_PROCESS_FILE_NAME,data);

								Global.offerWatch.result.remove(Global.offerWatch.result.get(i));
								String data2 = gson.toJson(Global.offerWatch,OfferProcess.class);
								JsonUtils.saveJsonData(getApplicationContext(),JsonUtils.OFFER_WATCH_FILE_NAME,data2);
								

							}
							else
							{
								// A duration that is not positive needs no wait, so consumption is
								// reported at once. If the report fails, the entry stays watched
								// and is retried on the next run.
								consumeresponse = JsonUtils.insertconsumeoffer(Global.profileDetail.user_id, Global.offerWatch.result.get(i).id, Global.offerWatch.result.get(i).sub_id, Global.offerWatch.result.get(i).amount,Global.offerWatch.result.get(i).duration);
								if(consumeresponse != null && "success".equalsIgnoreCase(consumeresponse.result))
								{
									Global.offerWatch.result.remove(Global.offerWatch.result.get(i));

									Gson gson = new Gson();
									String data2 = gson.toJson(Global.offerWatch,OfferProcess.class);
									JsonUtils.saveJsonData(getApplicationContext(),JsonUtils.OFFER_WATCH_FILE_NAME,data2);
								}
							}
						}
						else if(Global.offerprocessInit != null)
						{
							OfferProcessDetailInit opd = new OfferProcessDetailInit();
							opd.id = Global.offerWatch.result.get(i).id;
							opd.sub_id= Global.offerWatch.result.get(i).sub_id;
							opd.packages = Global.offerWatch.result.get(i).packages;
							opd.startTime = 0;
							opd.amount = Global.offerWatch.result.get(i).amount;
							opd.duration = Global.offerWatch.result.get(i).duration;
							opd.isopen=false;
							
							// Set true when an entry with the same sub_id is already pending,
							// which keeps duplicate sub_ids out of the pending list.
							boolean isnotinorder=false;
							if(Global.offerprocessInit.result!=null&&Global.offerprocessInit.result.size()>0)
							{
								for(int j = 0; j <Global.offerprocessInit.result.size(); j++)
								{
									if(Global.offerprocessInit.result.get(j).sub_id.equals(opd.sub_id))
									{										
										isnotinorder=true;
										break;
									}
								}	
							}
							if(!isnotinorder)
							{
								Global.offerprocessInit.result.add(opd);		
								Log.e("added", opd.id);
							}
							else
							{
								Log.e("not added", opd.id);
							}
							// Removed by index whether or not it was re-added, then both files are
							// saved.
							Global.offerWatch.result.remove(i);
							Gson gson = new Gson();
							JsonUtils.saveJsonData(getApplicationContext(),JsonUtils.OFFER_WATCH_FILE_NAME,gson.toJson(Global.offerWatch,OfferProcess.class));
							JsonUtils.saveJsonData(getApplicationContext(),JsonUtils.OFFER_PROCESS_INIT_FILE_NAME,gson.toJson(Global.offerprocessInit,OfferProcessInit.class));
						}
					}
				}
			}

			if(Global.offerProcess != null)
			{
				for(int i = Global.offerProcess.result.size() - 1; i > -1; i--)
				{
					// Only entries whose deadline has passed and whose package is still installed
					// are reported; any other entry stays as it is.
					if(checktime(Global.offerProcess.result.get(i).startTime) && isPackageExisted(Global.offerProcess.result.get(i).packages))
					{
						consumeresponse = JsonUtils.insertconsumeoffer(Global.profileDetail.user_id, Global.offerProcess.result.get(i).id, Global.offerProcess.result.get(i).sub_id, Global.offerProcess.result.get(i).amount,Global.offerProcess.result.get(i).duration);
						// Removal happens only on a "success" result, compared ignoring case, so a
						// failed report is retried on a later run.
						if(consumeresponse != null && "success".equalsIgnoreCase(consumeresponse.result))
						{
							Global.offerProcess.result.remove(Global.offerProcess.result.get(i));
							Gson gson = new Gson();
							String data2 = gson.toJson(Global.offerProcess,OfferProcess.class);
							JsonUtils.saveJsonData(getApplicationContext(),JsonUtils.OFFER_PROCESS_FILE_NAME,data2);

						}
					}
				}
			}
		}
	}

	/**
	 * Returns true only when mintime lies strictly before now; for example, a 10:05 deadline
	 * checked at 10:06 returns true.
	 */
	public boolean checktime(long mintime)
	{
		Calendar rightNow = Calendar.getInstance();
		Calendar compareto = Calendar.getInstance();
		compareto.setTimeInMillis(mintime);
		Long time = compareto.getTimeInMillis() - rightNow.getTimeInMillis();
		return time < 0;
	}

	/**
	 * Reloads the installed-package list on every call, so each check sees the current state.
	 * packageManager must already have been set by onHandleIntent.
	 */
	public boolean isPackageExisted(String targetPackage)
	{
		packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for(PackageInfo pinfo : packageList)
		{
			if(pinfo.packageName.equals(targetPackage))
				return true;
		}
		return false;
	}
}
