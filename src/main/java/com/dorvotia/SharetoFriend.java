/*
 * Shows the user's referral code, reward per referral and total earned, and lets them share the
 * code through any app that accepts a plain-text ACTION_SEND. getFilterApps fills activities once
 * in onCreate. That same list backs the grid adapter and is read again in the click handler to
 * pick the target, so grid positions and list indexes must stay aligned. Profile values come from
 * the shared Global.profileDetail. A share starts only when a connection is available and the
 * profile has a non-empty user id.
 */
package com.dorvotia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvotia.utils.Constant;
import com.dorvotia.utils.Global;
import com.dorvotia.utils.ListAdapter;
import com.dorvotia.utils.TypeOfData;

import java.util.ArrayList;
import java.util.List;

public class SharetoFriend extends ActionBarActivity {
	private GridView apps;
	/**
	 * Resolved share targets as ResolveInfo objects, filled by getFilterApps. A grid position
	 * indexes straight into this list.
	 */
	List activities;
	
	private TextView invitelink;
	private TextView invitetitle;
	private TextView txtnumoffriend;
	private TextView txtreferearnamount;
	String[] appsname;
	String sharingapplicationname;
	/**
	 * Request code passed with both kinds of share launch.
	 */
	public int SHARE = 100;
	private ListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_invite_friends);
		
		LayoutInflater mInflater =LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.actionbar_acitivity, null) ;
		
        TextView title = (TextView) mCustomView.findViewById(R.id.title);
		 
		title.setText("Share");
		// The inflated bar layout, whose title view was set to "Share" above, replaces the default
		// title, which is hidden on the following lines.
		getSupportActionBar().setCustomView(mCustomView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		// Shows the up arrow. Pressing it arrives as android.R.id.home in onOptionsItemSelected
		// and closes the screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		
		invitelink=(TextView)findViewById(R.id.invitelink);
		invitetitle=(TextView)findViewById(R.id.invitetitle);
		txtnumoffriend=(TextView)findViewById(R.id.txtnumoffriend);
		txtreferearnamount=(TextView)findViewById(R.id.txtreferearnamount);
		apps = (GridView)findViewById(R.id.apps); 
		activities=getFilterApps();
		
		adapter = new ListAdapter(getApplicationContext(),activities,TypeOfData.InviteFriends);
		apps.setAdapter(adapter);

		// Each view below is overwritten only when its profile value is non-empty; otherwise the
		// layout's own text stays.
		if(Global.profileDetail!=null&&Global.profileDetail.refercode!=null&&Global.profileDetail.referamount!=null)
		{
			if(!Global.profileDetail.referamount.equals(""))
			{
				// Appends to whatever text the layout already holds, so an amount of "50" adds "
				// Rs. 50" to the end.
				invitetitle.setText(invitetitle.getText().toString()+" Rs. "+Global.profileDetail.referamount);
			}
			if(!Global.profileDetail.refercode.equals(""))
			{
				invitelink.setText(Global.profileDetail.refercode);
			}
			if(!Global.profileDetail.numberreffered.equals(""))
			{		
				txtnumoffriend.setText(Global.profileDetail.numberreffered);
			}
			if(!Global.profileDetail.numberreffered.equals(""))
			{		
				
				try {
					// Earnings are friends referred times amount per friend, so "3" and "50" give
					// ₹150. An empty or non-numeric value throws NumberFormatException, which is
					// caught and leaves the earnings view unchanged.
					int referearn=(Integer.parseInt(Global.profileDetail.numberreffered))*(Integer.parseInt(Global.profileDetail.referamount));
					txtreferearnamount.setText("\u20b9"+referearn);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}

		}
		
		invitelink.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				
				Context con =getApplicationContext(); 
				ClipboardManager cm = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies whatever the code view currently shows, which is the profile's code if it
				// was set above. The deprecated android.text clipboard API is why the warning is
				// suppressed.
				cm.setText(invitelink.getText());

				Toast.makeText(con, "Copied to clipboard", Toast.LENGTH_SHORT).show();
			}
		});
		apps.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id){
			    
				// Sharing needs both a connection and a non-empty user id, and each missing
				// condition gets its own toast.
				if(Global.ConnectionDetector.isInternetAvailble())
				{
					if(Global.profileDetail!=null&&!Global.profileDetail.user_id.equals(""))
					{
						// Only the chooser path sends this message with the code and amount; a
						// directly picked app receives the profile's refferal_text instead.
						String sharecontent="Hey, I Am Inviting You To Try Reward Pocket. " +
								"Use My Referral Code "+Global.profileDetail.refercode+" And Get Rs. "+Global.profileDetail.referamount+" Sign Up Bonus. " +
								"Redeem It To Free Mobile Recharge. " +
								"Install it From Here : http://www.rewardpocket.example/api/referel.php?refercode="+
								Global.profileDetail.refercode;
					    String s= "Take a look at \""+getString(R.string.app_name)+"\" - here Referral Code = "+Global.profileDetail.refercode;					    
						// the last grid item opens the system chooser
						if(position==activities.size()-1)
						{
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
							shareIntent.putExtra(Intent.EXTRA_TEXT, sharecontent);							
							startActivityForResult(Intent.createChooser(shareIntent, "Share"), SHARE);
						}
						else
						{
							// Keeps the picked app's visible label, then targets its exact
							// activity by package and class name so no chooser is shown.
							sharingapplicationname=((ResolveInfo)activities.get(position)).activityInfo.loadLabel(getPackageManager()).toString();
							ResolveInfo info = (ResolveInfo) adapter.getItem(position);
							Intent intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
							intent.setType("text/plain");
				            intent.putExtra(Intent.EXTRA_SUBJECT,"");
					        intent.putExtra(Intent.EXTRA_TEXT, Global.profileDetail.refferal_text);
					        startActivityForResult(intent,SHARE);
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), Constant.invalidUser,Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), Constant.Neterror,Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Queries every activity that handles a plain-text ACTION_SEND and copies them all, in the
	 * package manager's order, into a new list. No entry is dropped, and a null or empty query
	 * result gives an empty list.
	 */
	private List getFilterApps(){
	    Intent sendIntent = new Intent(Intent.ACTION_SEND); 
	    sendIntent.setType("text/plain"); 
	    List<ResolveInfo> allapps = getPackageManager().queryIntentActivities(sendIntent,0);
	    List<ResolveInfo> filterapps=new ArrayList<ResolveInfo>();
	    if(allapps!=null&&allapps.size()>0)
	    {	    	
		    for(int i=0;i<allapps.size();i++){
		    	filterapps.add(allapps.get(i));
		    }
	    }
	    return filterapps;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity; any other item goes to the base class, whose answer is
		// returned.
		boolean flag = false;
		switch (item.getItemId()) {
			case android.R.id.home: 
				finish();
				flag =  true;
				break;
	
			default:
				flag =  super.onOptionsItemSelected(item);
				break;
		}
		return flag;
	}
}
