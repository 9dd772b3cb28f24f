/*
 * Dagger factory for PinPresenter. get builds a presenter with a PinInteractor from its provider
 * and then injects the base presenter context, so the context is set only after the constructor
 * returns. Each get call makes a new instance. newPinPresenter uses the constructor alone and
 * leaves the context unset.
 */
package by.teltavik.gandlyarok.fragments.pin;

import android.content.Context;

import by.teltavik.gandlyarok.domain.PinInteractor;
import by.teltavik.gandlyarok.screen.base.BasePresenter_MembersInjector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PinPresenter_Factory implements Factory<PinPresenter> {
  private final Provider<PinInteractor> pinInteractorProvider;

  private final Provider<Context> contextProvider;

  public PinPresenter_Factory(
      Provider<PinInteractor> pinInteractorProvider, Provider<Context> contextProvider) {
    this.pinInteractorProvider = pinInteractorProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PinPresenter get() {
    return provideInstance(pinInteractorProvider, contextProvider);
  }

  public static PinPresenter provideInstance(
      Provider<PinInteractor> pinInteractorProvider, Provider<Context> contextProvider) {
    PinPresenter instance = new PinPresenter(pinInteractorProvider.get());
    // The constructor cannot use the context, because it is assigned only here, afterwards.
    BasePresenter_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  public static PinPresenter_Factory create(
      Provider<PinInteractor> pinInteractorProvider, Provider<Context> contextProvider) {
    return new PinPresenter_Factory(pinInteractorProvider, contextProvider);
  }

  public static PinPresenter newPinPresenter(PinInteractor pinInteractor) {
    return new PinPresenter(pinInteractor);
  }
}
