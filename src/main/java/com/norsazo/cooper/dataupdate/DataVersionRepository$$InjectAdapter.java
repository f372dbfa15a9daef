/*
 * Dagger binding that builds DataVersionRepository. attach looks up the SharedPreferences bound
 * under the name DataVersions, and getDependencies reports that binding to the graph. get
 * constructs a new repository from it on each call, so attach must run before get because
 * preferences stays null until then.
 */
package com.norsazo.cooper.dataupdate;

import android.content.SharedPreferences;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DataVersionRepository$$InjectAdapter extends Binding<DataVersionRepository> {
	private Binding<SharedPreferences> preferences;

	public DataVersionRepository$$InjectAdapter() {
		super("com.norsazo.cooper.dataupdate.DataVersionRepository", "members/com.norsazo.cooper.dataupdate.DataVersionRepository", false,
				DataVersionRepository.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		preferences = (Binding<SharedPreferences>) linker.requestBinding("@javax.inject.Named(value=DataVersions)/android.content.SharedPreferences",
				DataVersionRepository.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		getBindings.add(preferences);
	}

	@Override
	public DataVersionRepository get() {
		return new DataVersionRepository(preferences.get());
	}

}
