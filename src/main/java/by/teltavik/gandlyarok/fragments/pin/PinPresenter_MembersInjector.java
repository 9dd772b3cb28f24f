/*
 * Dagger members injector that sets only the base presenter context on an existing PinPresenter.
 * The PinInteractor comes through the constructor, so it is not handled here.
 */
package by.teltavik.gandlyarok.fragments.pin;

import android.content.Context;

import by.teltavik.gandlyarok.screen.base.BasePresenter_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PinPresenter_MembersInjector implements MembersInjector<PinPresenter> {
  private final Provider<Context> contextProvider;

  public PinPresenter_MembersInjector(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<PinPresenter> create(Provider<Context> contextProvider) {
    return new PinPresenter_MembersInjector(contextProvider);
  }

  @Override
  public void injectMembers(PinPresenter instance) {
    BasePresenter_MembersInjector.injectContext(instance, contextProvider.get());
  }
}
