/*
 * Contract for fetching the version feed asynchronously. The callback receives a map from section
 * key to entry versions, or the exception on failure, and each DataVersion names one downloadable
 * entry and its URI.
 */
package com.norsazo.cooper.dataupdate;

import java.util.concurrent.ConcurrentMap;

public interface DataVersionLoader {

	public interface DataVersion {
		String getEntityName();

		String getLanguage();

		String getVersionNumber();

		String getChecksum();

		long getTimestamp();

		String getUri();
	}

	public interface Callback<T> {
		void finished(T result);

		void failed(Exception ex);
	}

	void loadWebServiceVersions(DataVersionLoader.Callback<ConcurrentMap<String, ConcurrentMap<String, DataVersion>>> webServiceVersionLoaderCallback);

}
