/*
 * Shows the current user's pending offers and starts an offer's download flow. LoadOffer posts the
 * user id to the offers endpoint with Volley, moves offers with status "1" into Global.completed,
 * drops offers whose package is already installed and binds the rest to the list. Tapping a row
 * calls Installapk, which shows a dialog describing the offer. On download it records one tracking
 * entry per sub-offer in Global.offerprocessInit, saves that as JSON and opens the store page or
 * app link. The fragment registers itself as Global.installapplication while its view exists, and
 * Loadrefresh and GetLinks reload the list with lighter filtering.
 */
package com.dorvotia.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dorvotia.R;
import com.dorvotia.json.JsonUtils;
import com.dorvotia.json.OfferDetail;
import com.dorvotia.json.OfferProcessDetailInit;
import com.dorvotia.json.OfferProcessInit;
import com.dorvotia.utils.AppController;
import com.dorvotia.utils.Constant;
import com.dorvotia.utils.Global;
import com.dorvotia.utils.InstallApplication;
import com.dorvotia.utils.ListAdapter;
import com.dorvotia.utils.TypeOfData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements InstallApplication {
	private ListView listcategoryAllDeals;
	private ListAdapter listAdapter;
	private List<OfferDetail> offerDetails;
	private TextView title, description;
	private ProgressDialog pDialog;
	private TextView cancel;
	private TextView download;
	private int Id;
	private String offerCategoryId;
	private OfferDetail offerDetail;
	private String lastClickOfferId;
	/**
	 * LoadOffer rewrites this with a userid query, and Loadrefresh reuses whatever LoadOffer last
	 * built.
	 */
	String url = "http://www.offers.example/api/offerdetails.php";
	boolean webservicecall;
PackageManager packageManager ;
boolean downimage;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_home,
				container, false);
		webservicecall = true;
		packageManager = getActivity().getPackageManager();
		// Cleared again in onDestroyView, so this global reference points to the fragment only
		// while its view is alive.
		Global.installapplication = this;

		packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		listcategoryAllDeals = (ListView) rootView
				.findViewById(R.id.listcategoryAllDeals);
		// Offers load only when there is a profile and a non-empty user id; otherwise an
		// invalid-user toast is shown and the list stays empty.
		if (Global.profileDetail != null && !Global.Userid.equals("")) {
			LoadOffer();
		} else {
			Toast.makeText(getActivity(), Constant.invalidUser,
					Toast.LENGTH_LONG).show();
		}
		listcategoryAllDeals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, long id) {

				Installapk(position);
			}
		});
		return rootView;
	}

	/**
	 * Loads offers through the blocking JsonUtils.getOffer off the UI thread behind a
	 * non-cancelable progress dialog and moves status "1" offers to Global.completed; installed
	 * packages are not filtered out here.
	 */
	private void setOffer() {
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog progressbar;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					progressbar = new ProgressDialog(getActivity());
					progressbar.setMessage("Getting Data...");
					progressbar.setIndeterminate(false);
					progressbar.setCancelable(false);
					progressbar.show();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				offerDetails = JsonUtils
						.getOffer(Global.profileDetail.user_id);
				// Walking from the last index down lets items be removed without shifting the
				// indices still to be visited.
				for (int i = offerDetails.size() - 1; i > -1; i--) {
					if (offerDetails.get(i).status.equals("1")) {
						// Unlike in LoadOffer, Global.completed is not cleared first, so matching
						// offers are appended to whatever it already holds.
						Global.completed.add(offerDetails.get(i));
						offerDetails.remove(offerDetails.get(i));
					}

				}
				return null;

			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				try {
					if (offerDetails != null) {

						listAdapter = new ListAdapter(getActivity(),
								offerDetails, TypeOfData.OfferDetails);
						listcategoryAllDeals.setAdapter(listAdapter);
					}
					if (progressbar != null) {
						progressbar.dismiss();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.execute();
	}

	 
	 /**
	  * isPackageExisted refills this on every call, so it reflects apps installed since the
	  * fragment was created.
	  */
	 List<PackageInfo> packageList;
	/**
	 * Scans installed packages one by one for an exact package-name match and stops at the first
	 * hit.
	 */
	public boolean isPackageExisted(String targetPackage) {
		boolean returnval=false;
		packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for (PackageInfo pinfo : packageList) {
		if (pinfo.packageName.equals(targetPackage)) {
			returnval = true;
		break;
		}
		}
		return returnval;
		}

	@Override
	public void Installapk(final int position) {
		// The id is read from offerDetails while the dialog content comes from the adapter item at
		// the same position; offerDetails is the list last handed to ListAdapter.
		lastClickOfferId = offerDetails.get(position).id;
		offerDetail = (OfferDetail) listAdapter.getItem(position);
		final Dialog newDialog = new Dialog(getActivity(), R.style.hidetitle);
		newDialog.setContentView(R.layout.downloadapk);
		newDialog.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		title = (TextView) newDialog.findViewById(R.id.title);
		description = (TextView) newDialog.findViewById(R.id.description);
		download = (Button) newDialog.findViewById(R.id.download);
		cancel = (Button) newDialog.findViewById(R.id.cancel);
		final ImageView ivdimage=(ImageView) newDialog.findViewById(R.id.ivdimage);
		
		title.setText(offerDetail.name);
			ImageLoader imageLoader = AppController.getInstance()
					.getImageLoader();
			// The image loads asynchronously: the dialog shows first and the bitmap is filled in
			// when it arrives, while a load error leaves the image empty.
			imageLoader.get(offerDetail.image,
					new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							if (response.getBitmap() != null) {
								ivdimage.setImageBitmap(response.getBitmap());
							}
						}
					});

		String str = "";
		// Builds one numbered line per sub-offer joined by <br>; two entries give "1) A And get ₹
		// 10<br>2) B And get ₹ 20", and no entries leave str empty.
		for (int i = 0; i < offerDetail.offerdata.size(); i++) {
			if (i == 0) {
				str = i + 1 + ") " + offerDetail.offerdata.get(i).description
						+ " And get \u20B9 "
						+ offerDetail.offerdata.get(i).amount;
			} else {
				// (i + 1) is parenthesised here because str already makes the expression a string;
				// without the parentheses index 1 would print as "11".
				str = str
						+ "<br>"
						+ (i + 1)
						+ ") "
						+ offerDetail.offerdata.get(i).description
						+ " And get \u20B9 "
						+ offerDetail.offerdata.get(i).amount;
			}

		}
		// Html.fromHtml turns the <br> markers into line breaks under the offer's own description.
		description.setText(
				Html.fromHtml(offerDetail.description + "<br>" + str),
				TextView.BufferType.SPANNABLE);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline this shows a retry dialog, and the check just below also shows the
				// network-error toast.
				checkInternet();
				if (Global.ConnectionDetector.isInternetAvailble()) {
					if (Global.profileDetail != null
							&& !Global.profileDetail.user_id.equals("")) {

						// Either an app link or a package name is enough; which URL to open is
						// chosen further down.
						if (!offerDetail.linkapp.trim().equals("")
								|| !offerDetail.packagename.trim().equals("")) {
					
							for (int i = 0; i < offerDetail.offerdata.size(); i++) {
								OfferProcessDetailInit opd = new OfferProcessDetailInit();
								opd.id = offerDetail.id;
								opd.sub_id = offerDetail.offerdata.get(i).offer_sub_id;
								opd.packages = offerDetail.packagename;
								// New tracking entries start with startTime 0 and isopen false.
								opd.startTime = 0;
								opd.amount = offerDetail.offerdata.get(i).amount;
								opd.duration = offerDetail.offerdata.get(i).duration;
								opd.isopen = false;

								// An entry is added only if no stored entry has the same sub_id,
								// so tapping download again does not duplicate the tracking for a
								// sub-offer.
								boolean flag = false;
								if (Global.offerprocessInit.result != null
										&& Global.offerprocessInit.result
												.size() > 0)
									for (int j = 0; j < Global.offerprocessInit.result
											.size(); j++) {
										if (Global.offerprocessInit.result
												.get(j).sub_id
												.equals(opd.sub_id)) {
											flag = true;
											break;
										}
									}
								if (flag) {
									Log.e("not added", opd.id);
								} else {
									Global.offerprocessInit.result.add(opd);
									
									Log.e("added", opd.id);
								}
							}
							// The whole tracking state, including earlier entries, is serialized
							// and written to the offer-process file before the browser intent
							// leaves the app.
							String data = new Gson().toJson(
									Global.offerprocessInit,
									OfferProcessInit.class);

							JsonUtils.saveJsonData(getActivity(),
									JsonUtils.OFFER_PROCESS_INIT_FILE_NAME, data);

							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW);
							// A blank linkapp falls back to the Play Store details page for the
							// package name; otherwise linkapp is opened as given.
							browserIntent.setData(Uri
									.parse(offerDetail.linkapp.trim().equals("") ? "https://play.google.com/store/apps/details?id="
											+ offerDetail.packagename.trim() : offerDetail.linkapp));
							browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(browserIntent);
							newDialog.cancel();
						} else {
							Toast.makeText(
									getActivity().getApplicationContext(),
									Constant.invalidurl, Toast.LENGTH_LONG)
									.show();
						}

					} else {
						Toast.makeText(
								getActivity().getApplicationContext(),
								Constant.invalidUser, Toast.LENGTH_LONG)
								.show();
					}

				} else {
					Toast.makeText(getActivity(), Constant.Neterror,
							Toast.LENGTH_LONG).show();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newDialog.cancel();
			}
		});
		newDialog.show();
	}

	protected void checkInternet() {
		// Nothing happens while a connection is available. Retry re-runs this check, which opens a
		// fresh dialog if the device is still offline, and then closes the current one.
		if (Global.ConnectionDetector.isInternetAvailble() == false) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getActivity());
			// set title
			alertDialogBuilder.setTitle("Download Failed");

			alertDialogBuilder.setMessage(Constant.Neterror);
			alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							})
					.setNegativeButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									checkInternet();
									dialog.cancel();
								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

	}

	public void LoadOffer() {
		// Splitting on the literal "?" drops any earlier query, so repeated calls don't stack
		// parameters; "offerdetails.php?userid=7" becomes "offerdetails.php?userid=" followed by
		// the current id.
		url=url.split("\\?")[0]+"?userid="+Global.profileDetail.user_id;
		
		
		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Loading...");
		pDialog.show();
		
		
		// The user id is sent twice: in the query string and, through getParams, in the
		// form-encoded POST body.
		StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() { 
		    @Override 
		    public void onResponse(String response) { 
		       
				offerDetails = JsonUtils.getOfferv(response);
				
				
				// Completed offers are rebuilt from this response alone.
				Global.completed.clear();
				// Status "1" offers move to Global.completed, and the others are dropped when
				// their package is already installed, so the list shows only pending, uninstalled
				// offers.
				for (int i = offerDetails.size() - 1; i > -1; i--) {
					if (offerDetails.get(i).status.equals("1")) {
						Global.completed.add(offerDetails.get(i));
						offerDetails.remove(offerDetails.get(i));
					}else if (isPackageExisted(offerDetails.get(i).packagename)) {
						offerDetails.remove(offerDetails.get(i));
					}
					
				}

				
				if (offerDetails != null) {

					listAdapter = new ListAdapter(getActivity(), offerDetails,TypeOfData.OfferDetails);
					listcategoryAllDeals.setAdapter(listAdapter);
				}
				
				
		        // The dialog closes here on success and below on any Volley error, where the list
		        // is left unchanged.
		        pDialog.dismiss();
		    } 
		}, 
		new Response.ErrorListener() { 
		     @Override 
		     public void onErrorResponse(VolleyError error) 
		     { 
		    	 pDialog.dismiss();
		     } 
		}) { 

		     @Override
		     protected Map<String, String> getParams()
		     {
		      //here I want to post data to sever
		          Map<String, String> params = new HashMap<String, String>();
		          params.put("userid",Global.profileDetail.user_id);
		          return params;
		     }

		     public Map<String, String> getHeaders() throws AuthFailureError {
		          Map<String, String> params = new HashMap<String, String>();
		          params.put("Content-Type","application/x-www-form-urlencoded");
		          return params;
		      }


		}; 

		AppController.getInstance().addToRequestQueue(sr); 
		
	}
	
	public void Loadrefresh() {
	
		// Sends the same request as LoadOffer but silently: there is no progress dialog,
		// Global.completed is left untouched and only installed packages are filtered out, so
		// status "1" offers stay in the list.
		StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() { 
		    @Override 
		    public void onResponse(String response) { 

		    	offerDetails = JsonUtils.getOfferv(response);
				
				for (int i = offerDetails.size() - 1; i > -1; i--) {
					
					
					 if (isPackageExisted(offerDetails.get(i).packagename)) {
						offerDetails.remove(offerDetails.get(i));
					}
					
					
				}
				
				if (offerDetails != null) {

					listAdapter = new ListAdapter(getActivity(), offerDetails,TypeOfData.OfferDetails);
					listcategoryAllDeals.setAdapter(listAdapter);
				}
				
		    } 
		}, 
		new Response.ErrorListener() { 
		     @Override 
		     public void onErrorResponse(VolleyError error) 
		     { 
		     } 
		}) { 

		     @Override
		     protected Map<String, String> getParams()
		     {
		         Map<String, String> params = new HashMap<String, String>();
		          params.put("userid",Global.profileDetail.user_id);
		          
		          return params;
		     }

		     public Map<String, String> getHeaders() throws AuthFailureError {
		          Map<String, String> params = new HashMap<String, String>();
		          params.put("Content-Type","application/x-www-form-urlencoded");
		          return params;
		      }


		}; 

		AppController.getInstance().addToRequestQueue(sr); 
		
	}


  /**
   * Fetches offers synchronously through JsonUtils.getOffer on a background thread and filters out
   * installed packages, then rebinds the list on the UI thread and sets webservicecall back to
   * true.
   */
  public class GetLinks extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			offerDetails = JsonUtils
					.getOffer(Global.profileDetail.user_id);
			for (int i = offerDetails.size() - 1; i > -1; i--) {
				if (isPackageExisted(offerDetails.get(i).packagename)) {
					offerDetails.remove(offerDetails.get(i));
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

				if (offerDetails != null) {

					listAdapter = new ListAdapter(getActivity(),
						offerDetails, TypeOfData.OfferDetails);
				listcategoryAllDeals.setAdapter(listAdapter);
				}
			webservicecall = true;
		}
	}

	@Override
	public void onDestroyView() {
		// Unregisters the fragment before its view is torn down.
		Global.installapplication = null;
		super.onDestroyView();
	}
}
