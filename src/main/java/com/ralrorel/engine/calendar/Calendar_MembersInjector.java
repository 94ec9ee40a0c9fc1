/*
 * Supplies Calendar's engine helper from a provider. injectMembers rejects a null instance and
 * then sets the field, while the static method sets it without that check. Calendar starts
 * injection itself the first time CreateEvent finds the field null.
 */
package com.ralrorel.engine.calendar;

import javax.inject.Provider;

import dagger.MembersInjector;

import com.ralrorel.contracts.EngineServiceApi;

public final class Calendar_MembersInjector implements MembersInjector<Calendar> {
  private final Provider<EngineServiceApi> mEngineServiceHelperProvider;
  public Calendar_MembersInjector(Provider<EngineServiceApi> mEngineServiceHelperProvider) { 
    // This null check runs only when Java assertions are enabled.
    assert mEngineServiceHelperProvider != null;
    this.mEngineServiceHelperProvider = mEngineServiceHelperProvider;
  }

  public static MembersInjector<Calendar> create(Provider<EngineServiceApi> mEngineServiceHelperProvider) {
      return new Calendar_MembersInjector(mEngineServiceHelperProvider);
  }

  @Override
  public void injectMembers(Calendar instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mEngineServiceHelper = mEngineServiceHelperProvider.get();
  }

  public static void injectMEngineServiceHelper(Calendar instance, Provider<EngineServiceApi> mEngineServiceHelperProvider) {
    instance.mEngineServiceHelper = mEngineServiceHelperProvider.get();
  }
}
