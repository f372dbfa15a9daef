/*
 * Stores the last applied version number, checksum and timestamp of downloaded data in
 * SharedPreferences, per entity name and language, and decides whether a remote version needs
 * downloading. A check compares a remote DataVersion with the three stored values, and an update
 * overwrites them. clearVersion removes an entity's values for every language.
 */
package com.norsazo.cooper.dataupdate;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

public class DataVersionRepository {
	private static final String TAG = "DataVersionRepository";

	private final SharedPreferences sharedPreferences;

	@Inject
	public DataVersionRepository(@Named("DataVersions") SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}

	/**
	 * Keys join entity and language; e.g. "Products" and "en" give "Products-en-Version", and an
	 * empty language gives "Products--Version".
	 */
	private String getVersionNumberKey(String entityName, String language) {
		return String.format("%s-%s-Version", entityName, language);
	}
	
	private String getCheckSumKey(String entityName, String language) {
		return String.format("%s-%s-CheckSum", entityName, language);
	}
	
	private String getTimeStampKey(String entityName, String language) {
		return String.format("%s-%s-TimeStamp", entityName, language);
	}
	
	
	/**
	 * Compares version strings as numbers, so "10" sorts after "9"; a string that is not a number
	 * throws a NumberFormatException.
	 */
	private final Ordering<String> versionNumberOrdering = Ordering.natural().onResultOf(new Function<String, Double>() {
		@Override
		public Double apply(String versionUri) {
			return Double.valueOf(versionUri);
		}
	});

	public boolean isDataVersionOutdated(DataVersionLoader.DataVersion dataVersion) {		
		String localVersionNumberString = sharedPreferences.getString(getVersionNumberKey(dataVersion.getEntityName(), dataVersion.getLanguage()), "0");
		String localCheckSum = sharedPreferences.getString(getCheckSumKey(dataVersion.getEntityName(), dataVersion.getLanguage()), "");
		long localTimeStamp = sharedPreferences.getLong(getTimeStampKey(dataVersion.getEntityName(), dataVersion.getLanguage()), 0);
	
		
		boolean result;
		
		// With no stored checksum or timestamp, a remote entry without them is outdated only when
		// its version number is higher. E.g. stored "0" against remote "3" compares below zero, so
		// the entry is outdated. Any remote checksum or non-zero remote timestamp also counts as
		// outdated here.
		if(localCheckSum.length() == 0 && localTimeStamp == 0) {
			result = !((dataVersion.getChecksum() == null || dataVersion.getChecksum().length() == 0) 
					&& dataVersion.getTimestamp() == 0 && versionNumberOrdering.compare(localVersionNumberString, dataVersion.getVersionNumber()) >= 0);
		} else {
			
			// Once a checksum or timestamp is stored, equal checksums (ignoring case) or a remote
			// timestamp not after the stored one mean the entry is up to date. E.g. with stored
			// "a" at 100, remote "b" at 200 is outdated, but remote "b" at 50 is not.
			result = 
				!(
					localCheckSum.equalsIgnoreCase(dataVersion.getChecksum())
					|| dataVersion.getTimestamp() <= localTimeStamp
				);
		}
		
		
				                    	
		Log.i(TAG, String.format(
				"%s section %s%s (%s -> %s)",
				dataVersion.getEntityName(),
				dataVersion.getLanguage().length() > 0 ? "for language '" + dataVersion.getLanguage() + "' " : "",
				result ? "needs updating" : "is up-to-date",
				localVersionNumberString,
				dataVersion.getVersionNumber()));
		
		return result;
	}

	public void updateDataVersion(DataVersionLoader.DataVersion dataVersion) {
		String localVersionNumberString = sharedPreferences.getString(getVersionNumberKey(dataVersion.getEntityName(), dataVersion.getLanguage()), "0");

		Log.i(TAG, String.format(
				"%s section %supdated (%s -> %s)",
				dataVersion.getEntityName(), 
				dataVersion.getLanguage().length() > 0 ? "for language '" + dataVersion.getLanguage() + "' " : "",
				localVersionNumberString,
				dataVersion.getVersionNumber()));

		// The three values are written in one synchronous commit, so they are saved together.
		sharedPreferences.edit()
			.putString(getVersionNumberKey(dataVersion.getEntityName(), dataVersion.getLanguage()), dataVersion.getVersionNumber())
			.putString(getCheckSumKey(dataVersion.getEntityName(), dataVersion.getLanguage()), dataVersion.getChecksum())
			.putLong(getTimeStampKey(dataVersion.getEntityName(), dataVersion.getLanguage()), dataVersion.getTimestamp())
			.commit();
	}

	/**
	 * Removes every key that starts with the entity name and a dash, which covers all languages.
	 * E.g. "Products" removes "Products-en-Version" but not
	 * "ProductAvailabilityGroups-en-Version".
	 */
	public void clearVersion(String entityName) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Set<String> keys = sharedPreferences.getAll().keySet();
		
		for(String key : keys) {
			if(key.startsWith(entityName + "-")) {
				editor.remove(key);
			}
		}
		
		editor.commit();
		Log.i(TAG, String.format("%s section cleared", entityName));
	}
}
