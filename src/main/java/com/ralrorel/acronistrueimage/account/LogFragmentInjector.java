/*
 * Dagger member injector for LogViewFragment: on each injectMembers call it takes an
 * EngineServiceApi from the wrapped provider and assigns it to the fragment's engineProvider
 * field.
 */
package com.ralrorel.acronistrueimage.account;

import dagger.MembersInjector;
import com.ralrorel.contracts.EngineServiceApi;

import javax.inject.Provider;

public final class LogFragmentInjector implements MembersInjector<LogViewFragment>
{
  private final Provider<EngineServiceApi> engineProvider;

  public LogFragmentInjector(Provider<EngineServiceApi> engineProvider)
  {
    assert engineProvider != null;
    this.engineProvider = engineProvider;
  }

  public static MembersInjector<LogViewFragment> create(Provider<EngineServiceApi> engineProvider)
  {
    return new LogFragmentInjector(engineProvider);
  }

  public void injectMembers(LogViewFragment instance)
  {
    injectLogEngine(instance);
  }

  public void injectLogEngine(LogViewFragment instance)
  {
    // A null fragment is rejected with NullPointerException before the provider is asked for
    // anything.
    if (instance == null)
    {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else
    {
      // The field receives the provided engine instance itself, not the provider.
      instance.engineProvider = engineProvider.get();
      return;
    }
  }
}
