/*
 * Backs a list or grid from a caller-supplied list, choosing row layout and binding by the
 * TypeOfData given at construction. getView inflates a row once, caches its child views in a
 * ViewHolder stored as the view's tag, and rebinds that holder on every call, recycled rows
 * included. Offer rows fetch their image through the app's Volley image loader and forward install
 * taps to Global.installapplication. Invite rows show a resolved app's label and icon; history
 * rows pick a debit or credit icon.
 */
package com.dorvotia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorvotia.R;
import com.dorvotia.json.OfferDetail;
import com.dorvotia.json.TransactionDetails;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private TypeOfData typeOfData;
	private java.util.List<Object> list = null;
	private ArrayList<Object> listCopy;

	public ListAdapter(Context context, java.util.List listData,
			TypeOfData type) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		typeOfData = type;
		SetData(listData);
	}

	/**
	 * The caller's list is kept by reference, so later changes show after the next notify;
	 * listCopy is a snapshot of the elements at this moment. A null list throws on addAll.
	 */
	public void SetData(java.util.List listData) {
		list = listData;
		listCopy = new ArrayList<Object>();
		listCopy.addAll(list);
	}

	@Override
	public int getCount() {
		// Count, items and IDs all read the live list; the ID is just the position.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row is inflated and tagged; OfferDetails, InviteFriends, Mobile, Email and
		// History each have a layout here.
		if (convertView == null) {
			if (typeOfData == TypeOfData.OfferDetails) {
				convertView = inflater.inflate(R.layout.list_offer_element, null);

				holder = new ViewHolder((ImageView) convertView.findViewById(R.id.addIcon),
						(TextView) convertView.findViewById(R.id.description),
						(TextView) convertView.findViewById(R.id.offerName),
						(TextView) convertView.findViewById(R.id.amount), position);
				// the holder's position is refreshed on every bind, so recycled rows install the right offer
				final ViewHolder offerHolder = holder;
				// Taps do nothing until some screen sets Global.installapplication.
				LinearLayout linearInstall = (LinearLayout) convertView.findViewById(R.id.linearInstall);
				linearInstall.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Global.installapplication != null)
							Global.installapplication.Installapk(offerHolder.position);

					}
				});
				convertView.setTag(holder);

			} else if (typeOfData == TypeOfData.InviteFriends) {
				convertView = inflater.inflate(R.layout.grid_element_share,
						null);

				holder = new ViewHolder((TextView) convertView
						.findViewById(R.id.title), (ImageView) convertView
						.findViewById(R.id.image), position);

				convertView.setTag(holder);

			} else if (typeOfData == TypeOfData.Mobile) {
				convertView = inflater.inflate(R.layout.grid_element_share,
						null);

				holder = new ViewHolder((TextView) convertView
						.findViewById(R.id.title), (ImageView) convertView
						.findViewById(R.id.image),

				position);

				convertView.setTag(holder);

			} else if (typeOfData == TypeOfData.Email) {
				convertView = inflater.inflate(R.layout.grid_element_share,
						null);

				holder = new ViewHolder((TextView) convertView
						.findViewById(R.id.title), (ImageView) convertView
						.findViewById(R.id.image),

				position);

				convertView.setTag(holder);

			} else if (typeOfData == TypeOfData.History) {
				convertView = inflater.inflate(R.layout.item_history, null);

				holder = new ViewHolder((TextView) convertView
						.findViewById(R.id.txtdescription),
						(TextView) convertView.findViewById(R.id.txtdate),
						(ImageView) convertView.findViewById(R.id.ivticon));

				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (typeOfData == TypeOfData.InviteFriends) {
			// Invite rows expect ResolveInfo items; label and icon are looked up on every bind,
			// and a missing package leaves the row's previous icon in place.
			ResolveInfo ri = (ResolveInfo) list.get(position);

			holder.title.setText(ri.activityInfo.applicationInfo
					.loadLabel(mContext.getPackageManager()).toString());
			try {
				String packageName = ri.activityInfo.packageName;
				Drawable icon = mContext.getPackageManager()
						.getApplicationIcon(packageName);

				holder.image.setImageDrawable(icon);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else if (typeOfData == TypeOfData.OfferDetails) {

			holder.position = position;

			ImageLoader imageLoader = AppController.getInstance().getImageLoader();

			final ImageView iv = holder.image;
			final ViewHolder rowHolder = holder;
			// A recycled row shows the placeholder until its own image comes; a late reply for an
			// earlier item is dropped, since the row's position is checked.
			iv.setImageResource(R.drawable.ic_launcher);
			// Volley's ImageLoader may call onResponse right away during this call (second
			// argument true, bitmap null when not cached) and again when the reply arrives;
			// onErrorResponse does nothing, so a failed load keeps the placeholder.
			imageLoader.get(((OfferDetail) list.get(position)).image, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					 // Example: a row bound to position 3 is recycled for position 9; the reply
					 // for 3 sees rowHolder.position 9 and is skipped.
					 if (response.getBitmap() != null && rowHolder.position == position) {
		                    iv.setImageBitmap(response.getBitmap());
		                }
					
				}
			});

			// The description is parsed as HTML and flattened to trimmed plain text, so tags and
			// entities don't show.
			holder.description
					.setText(Html
							.fromHtml(
									((OfferDetail) list.get(position)).description)
							.toString().trim());
			holder.title.setText(((OfferDetail) list.get(position)).name);
			holder.amount.setText(((OfferDetail) list.get(position)).amount);

		} else if (typeOfData == TypeOfData.History) {

			TransactionDetails tv = (TransactionDetails) list.get(position);
			holder.description.setText(tv.description);
			holder.date.setText(tv.date);
			// Case-insensitive: "Debit" or "DEBIT" get the debit icon, any other value the credit
			// icon; a null type throws.
			if (tv.transactiontype.toLowerCase().equals("debit")) {
				holder.image.setImageResource(R.drawable.ic_debit);
			} else {
				holder.image.setImageResource(R.drawable.ic_credit);
			}
		}

		return convertView;
	}

	/**
	 * Each constructor fills only the views its layout has and leaves the rest null, so binding
	 * code must touch only the fields set for its type.
	 */
	public class ViewHolder {
		TextView title;
		TextView description;
		TextView amount;
		TextView date;
		ImageView image;
		int position;

		public ViewHolder(TextView Title, ImageView appicon, int position2) {
			title = Title;
			image = appicon;
			position = position2;

		}

		public ViewHolder(ImageView appIcon, TextView description,
				TextView titleview, TextView Amount, int position2) {
			image = appIcon;
			this.description = description;
			title = titleview;
			amount = Amount;
			position = position2;

		}

		public ViewHolder(TextView Appname, TextView AppDate, TextView Amount,
				int position) {
			title = Appname;
			description = AppDate;
			amount = Amount;
		}

		public ViewHolder(TextView txtdescription, TextView txtdate,
				ImageView ticon) {
			description = txtdescription;
			date = txtdate;
			image = ticon;
		}
	}

 

}
