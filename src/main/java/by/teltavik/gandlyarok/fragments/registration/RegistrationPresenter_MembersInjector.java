/*
 * Dagger members injector for RegistrationPresenter. It sets only the inherited context field on
 * an existing instance, taking a context from the provider on each injectMembers call.
 */
package by.teltavik.gandlyarok.fragments.registration;

import android.content.Context;

import by.teltavik.gandlyarok.screen.base.BasePresenter_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegistrationPresenter_MembersInjector
    implements MembersInjector<RegistrationPresenter> {
  private final Provider<Context> contextProvider;

  public RegistrationPresenter_MembersInjector(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<RegistrationPresenter> create(
      Provider<Context> contextProvider) {
    return new RegistrationPresenter_MembersInjector(contextProvider);
  }

  @Override
  public void injectMembers(RegistrationPresenter instance) {
    // Delegates to the base class injector, because the presenter itself declares no injected
    // fields.
    BasePresenter_MembersInjector.injectContext(instance, contextProvider.get());
  }
}
