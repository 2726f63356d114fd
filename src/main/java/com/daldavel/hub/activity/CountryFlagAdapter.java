package com.daldavel.hub.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Country list for the region dialogs: each row shows a country's flag and name, in the order of
 * the names given (sorted by country name), so position n shows CountryFlag's region flag n.
 */
public class CountryFlagAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflater;
	/**
	 * The layout must hold views with ids iv_image and tv_item, which getView looks up in every
	 * row.
	 */
	private int layoutId;
	/**
	 * The flag views made so far, emptied again by recycle.
	 */
	private ArrayList<ImageView> flagViews = new ArrayList<ImageView>();

	public CountryFlagAdapter(Context context, int layoutId, List<String> countryNames) {
		super(context, layoutId, countryNames);
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = inflater.inflate(layoutId, parent, false);
			// Only freshly inflated rows are recorded. A recycled row is already in the list, so
			// no view is added twice.
			flagViews.add((ImageView) cell.findViewById(Resource.R("R.id.iv_image")));
		}
		((ImageView) cell.findViewById(Resource.R("R.id.iv_image"))).setImageDrawable(CountryFlag.getInstance().getRegionFlag(position));
		((TextView) cell.findViewById(Resource.R("R.id.tv_item"))).setText(getItem(position));
		return cell;
	}

	/**
	 * Releases the flag images of the rows made so far, once the dialog showing them is closed.
	 */
	public void recycle() {
		for (ImageView flag : flagViews) {
			flag.setImageDrawable(null);
		}
		flagViews.clear();
	}
}
