/*
 * Dagger member injector for BaseBackupFragment: create wraps a provider of EngineServiceApi, and
 * each injectMembers call takes a value from that provider and stores it in the fragment's
 * package-private engine field.
 */
package com.ralrorel.acronistrueimage.account;

import dagger.MembersInjector;
import com.ralrorel.contracts.EngineServiceApi;

import javax.inject.Provider;

public final class BaseProgressFragmentInjector implements MembersInjector<BaseBackupFragment>
{
  private final Provider<EngineServiceApi> engineProvider;

  public BaseProgressFragmentInjector(Provider<EngineServiceApi> engineProvider)
  {
    // The assert runs only when assertions are enabled; otherwise a null provider surfaces later
    // as a NullPointerException in injectEngine.
    assert engineProvider != null;
    this.engineProvider = engineProvider;
  }

  public static MembersInjector<BaseBackupFragment> create(Provider<EngineServiceApi> engineProvider)
  {
    return new BaseProgressFragmentInjector(engineProvider);
  }

  public void injectMembers(BaseBackupFragment instance)
  {
    injectEngine(instance);
  }

  public void injectEngine(BaseBackupFragment instance)
  {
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
