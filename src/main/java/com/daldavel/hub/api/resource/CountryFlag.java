package com.daldavel.hub.api.resource;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.daldavel.hub.internal.CSHubInternal;

import java.io.IOException;
import java.io.InputStream;

/**
 * Country names, codes and flags from the hub's country arrays. Two orders are used: the flag
 * index (the order of countryFlag, country2code and country3code) and the list sorted by country
 * name (countryname, countryCallingCode); SortedByCountrynameToFlagIndex maps the second to the
 * first. Flags are decoded anew on each call, so the caller owns the bitmap.
 */
public class CountryFlag {

	/**
	 * Built once on first use and then kept for the life of the process.
	 */
	private static CountryFlag sInstance = null;

	private Resources res;
	private int[] flagResIds;
	private String[] country2code_SortedByFlagIndex;
	private String[] country3code_SortedByFlagIndex;
	private String[] countryname_SortedByCountryname;
	private String[] countryCallingCode_SortedByCountryname;
	private int[] sortedByCountrynameToFlagIndex;

	private CountryFlag(Resources res) {
		this.res = res;

		// The TypedArray is read into plain ids and recycled at once.
		TypedArray flags = res.obtainTypedArray(Resource.R("R.array.countryFlag"));
		flagResIds = new int[flags.length()];
		for (int i = 0; i < flagResIds.length; i++) {
			flagResIds[i] = flags.getResourceId(i, 0);
		}
		flags.recycle();

		country2code_SortedByFlagIndex = res.getStringArray(Resource.R("R.array.country2code_SortedByFlagIndex"));
		country3code_SortedByFlagIndex = res.getStringArray(Resource.R("R.array.country3code_SortedByFlagIndex"));
		countryname_SortedByCountryname = res.getStringArray(Resource.R("R.array.countryname_SortedByCountryname"));
		countryCallingCode_SortedByCountryname = res.getStringArray(Resource.R("R.array.countryCallingCode_SortedByCountryname"));
		// Entry i is the flag index of the i-th name. For example, a value of 5 at entry 0 gives
		// the first name flag 5.
		sortedByCountrynameToFlagIndex = res.getIntArray(Resource.R("R.array.SortedByCountrynameToFlagIndex"));
	}

	/**
	 * Reads the arrays through the hub's main activity on first use.
	 */
	public static synchronized CountryFlag getInstance() {
		if (sInstance == null) {
			sInstance = new CountryFlag(CSHubInternal.getInstance().getMainActivity().getResources());
		}
		return sInstance;
	}

	/**
	 * Returns the array itself, not a copy, so a change made by a caller changes the shared
	 * instance.
	 */
	public String[] getArrayCountryname_SortedByCountryname() {
		return countryname_SortedByCountryname;
	}

	public int[] getArraySortedByCountrynameToFlagIndex() {
		return sortedByCountrynameToFlagIndex;
	}

	public String[] getArrayCountry2code_SortedByFlagIndex() {
		return country2code_SortedByFlagIndex;
	}

	/**
	 * The flag of the country at this position of the list sorted by name.
	 */
	public BitmapDrawable getRegionFlag(int sortedIndex) {
		// sortedIndex must lie within the name list, or the array access throws.
		return getFlag(sortedByCountrynameToFlagIndex[sortedIndex]);
	}

	/**
	 * Null for an unknown code.
	 */
	public BitmapDrawable getDrawableWithCountry2Code(String country2Code) {
		int flagIndex = getFlagIndexWithCountry2Code(country2Code);
		if (flagIndex < 0)
			return null;
		return getFlag(flagIndex);
	}

	/**
	 * Null for an unknown code.
	 */
	public String getCountryNameWithCountry2Code(String country2Code) {
		int sortedIndex = getSortedIndexWithCountry2Code(country2Code);
		if (sortedIndex < 0)
			return null;
		return countryname_SortedByCountryname[sortedIndex];
	}

	/**
	 * The calling code, e.g. "+82"; null for an unknown code.
	 */
	public String getCountryCallingCodeWithCountry2Code(String country2Code) {
		int sortedIndex = getSortedIndexWithCountry2Code(country2Code);
		if (sortedIndex < 0)
			return null;
		return countryCallingCode_SortedByCountryname[sortedIndex];
	}

	/**
	 * The position of the name in the list sorted by name; -1 when it is not there.
	 */
	public int getIndexByCountryname(String countryName) {
		for (int i = 0; i < countryname_SortedByCountryname.length; i++) {
			if (countryname_SortedByCountryname[i].equals(countryName))
				return i;
		}
		return -1;
	}

	/**
	 * Null for an unknown code.
	 */
	public String getCountry3CodeToCountry2Code(String country3Code) {
		// Matched without regard to case; the first match wins.
		for (int i = 0; i < country3code_SortedByFlagIndex.length; i++) {
			if (country3code_SortedByFlagIndex[i].equalsIgnoreCase(country3Code))
				return country2code_SortedByFlagIndex[i];
		}
		return null;
	}

	private int getFlagIndexWithCountry2Code(String country2Code) {
		// Linear, case-insensitive scan; -1 when the code is not there.
		for (int i = 0; i < country2code_SortedByFlagIndex.length; i++) {
			if (country2code_SortedByFlagIndex[i].equalsIgnoreCase(country2Code))
				return i;
		}
		return -1;
	}

	private int getSortedIndexWithCountry2Code(String country2Code) {
		int flagIndex = getFlagIndexWithCountry2Code(country2Code);
		if (flagIndex < 0)
			return -1;
		// Reverse lookup through the mapping; -1 when no name points at this flag.
		for (int i = 0; i < sortedByCountrynameToFlagIndex.length; i++) {
			if (sortedByCountrynameToFlagIndex[i] == flagIndex)
				return i;
		}
		return -1;
	}

	private BitmapDrawable getFlag(int flagIndex) {
		// The stream is closed in the finally block even if decoding throws. A failed close is
		// ignored, since the bitmap is already decoded.
		InputStream is = res.openRawResource(flagResIds[flagIndex]);
		try {
			return new BitmapDrawable(res, BitmapFactory.decodeStream(is));
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
}
