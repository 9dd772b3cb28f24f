/*
 * Fills RegistrationFragment's injected members. injectMembers first sets the context field
 * declared in BaseFragment through BaseFragment_MembersInjector, then stores the presenter
 * Provider. The context is resolved with get() at injection time. The presenter Provider is stored
 * as it is, so no presenter is built until the fragment's providePresenter calls get().
 */
package by.teltavik.gandlyarok.fragments.registration;

import android.content.Context;

import by.teltavik.gandlyarok.screen.base.BaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegistrationFragment_MembersInjector implements MembersInjector<RegistrationFragment> {
  private final Provider<Context> contextProvider;

  private final Provider<RegistrationPresenter> presenterProvider;

  public RegistrationFragment_MembersInjector(Provider<Context> contextProvider,
      Provider<RegistrationPresenter> presenterProvider) {
    this.contextProvider = contextProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<RegistrationFragment> create(
      Provider<Context> contextProvider, Provider<RegistrationPresenter> presenterProvider) {
    return new RegistrationFragment_MembersInjector(contextProvider, presenterProvider);
  }

  @Override
  public void injectMembers(RegistrationFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    injectPresenterProvider(instance, presenterProvider);
  }

  public static void injectPresenterProvider(RegistrationFragment instance,
      Provider<RegistrationPresenter> presenterProvider) {
    instance.presenterProvider = presenterProvider;
  }
}
