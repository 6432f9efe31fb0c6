/*
 * Spinner adapter over a fixed object array whose element type follows the TypeOfData given at
 * construction: CountryDetail for Country, OperatorNameDetail for OperatorName, Giftcardsdata for
 * balance. The closed view and the drop-down both inflate the same one-TextView layout, cache it
 * in a ViewHolder tag and set its text from the matching field; the drop-down also indents its
 * text.
 */
package com.dorvotia.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvotia.R;
import com.dorvotia.json.CountryDetail;
import com.dorvotia.json.Giftcardsdata;
import com.dorvotia.json.OperatorNameDetail;

public class SpinAdapter extends ArrayAdapter<Object> {
	private Object[] values;
	private Context context;
	private LayoutInflater inflater;
	TypeOfData typeOfdata;

	public SpinAdapter(Context context, int textViewResourceId, Object[] objects, TypeOfData type) {
		super(context, textViewResourceId, objects);
		this.typeOfdata = type;
		this.context = context;
		// The array is also handed to ArrayAdapter, but count and items come from this field, not
		// from ArrayAdapter's own storage.
		this.values = objects;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public Object getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.spinner_element, null);

			holder.name = (TextView) convertView.findViewById(R.id.title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A cast to the wrong element class throws ClassCastException; any other type leaves the
		// TextView as it was, so a recycled view keeps its old text.
		switch (typeOfdata) {
		case Country: {
			holder.name.setText(((CountryDetail) values[position]).country_name);
			break;
		}
		case OperatorName: {
			holder.name.setText(((OperatorNameDetail) values[position]).operatorname);

			break;
		}
		case balance: {
			holder.name.setText(((Giftcardsdata) values[position]).amount);

			break;
		}
			default:

		}
		return convertView;
	}

	public class ViewHolder {
		TextView name;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.spinner_element, null);

			holder.name = (TextView) convertView.findViewById(R.id.title);
			// Padding is in pixels, clears top, right and bottom, and is set only when the
			// drop-down row is first inflated; recycled rows already carry it.
			holder.name.setPadding(10, 0, 0, 0);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (typeOfdata) {
		case Country: {
			holder.name.setText(((CountryDetail) values[position]).country_name);
			break;
		}
		case OperatorName: {
			holder.name.setText(((OperatorNameDetail) values[position]).operatorname);

			break;
		}
		case balance: {
			holder.name.setText(((Giftcardsdata) values[position]).amount);

			break;
		}
			default:

		}

		return convertView;
	}

}
