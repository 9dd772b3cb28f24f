/*
 * Dagger members injector for PinFragment. It fills the base fragment's context from one provider
 * and then stores the presenter provider itself, not a presenter, in the fragment.
 * providePresenter later calls that stored provider when Moxy asks for the presenter.
 */
package by.teltavik.gandlyarok.fragments.pin;

import android.content.Context;

import by.teltavik.gandlyarok.screen.base.BaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PinFragment_MembersInjector implements MembersInjector<PinFragment> {
  private final Provider<Context> contextProvider;

  private final Provider<PinPresenter> presenterProvider;

  public PinFragment_MembersInjector(
      Provider<Context> contextProvider, Provider<PinPresenter> presenterProvider) {
    this.contextProvider = contextProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PinFragment> create(
      Provider<Context> contextProvider, Provider<PinPresenter> presenterProvider) {
    return new PinFragment_MembersInjector(contextProvider, presenterProvider);
  }

  @Override
  public void injectMembers(PinFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    // Only the provider is assigned here, so no presenter is built during injection.
    injectPresenterProvider(instance, presenterProvider);
  }

  public static void injectPresenterProvider(
      PinFragment instance, Provider<PinPresenter> presenterProvider) {
    instance.presenterProvider = presenterProvider;
  }
}
