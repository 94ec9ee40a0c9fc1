/*
 * Dagger member injector for ProgressFragment: each injectMembers call takes a value from the
 * EngineServiceApi provider and writes it into the fragment's package-private engine field.
 */
package com.ralrorel.acronistrueimage.account;

import dagger.MembersInjector;
import com.ralrorel.contracts.EngineServiceApi;

import javax.inject.Provider;

public final class ProgressFragmentInjector implements MembersInjector<ProgressFragment>
{
  private final Provider<EngineServiceApi> engineProvider;

  public ProgressFragmentInjector(Provider<EngineServiceApi> engineProvider)
  {
    assert engineProvider != null;
    this.engineProvider = engineProvider;
  }

  public static MembersInjector<ProgressFragment> create(Provider<EngineServiceApi> engineProvider)
  {
    return new ProgressFragmentInjector(engineProvider);
  }

  public void injectMembers(ProgressFragment instance)
  {
    injectEngine(instance);
  }

  public void injectEngine(ProgressFragment instance)
  {
    // A null fragment is rejected before the provider is consulted, so a failed injection never
    // calls get on the provider.
    if (instance == null)
    {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else
    {
      instance.engine = engineProvider.get();
      return;
    }
  }
}
