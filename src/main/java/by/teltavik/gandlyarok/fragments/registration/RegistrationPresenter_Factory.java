/*
 * Dagger factory for RegistrationPresenter. The constructor receives the interactor, then
 * BasePresenter_MembersInjector sets the inherited context. get delegates to provideInstance,
 * which calls both providers each time, so each get constructs a new presenter.
 * newRegistrationPresenter builds one without setting the context.
 */
package by.teltavik.gandlyarok.fragments.registration;

import android.content.Context;

import by.teltavik.gandlyarok.domain.RegistrationInteractor;
import by.teltavik.gandlyarok.screen.base.BasePresenter_MembersInjector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegistrationPresenter_Factory implements Factory<RegistrationPresenter> {
  private final Provider<RegistrationInteractor> registrationInteractorProvider;

  private final Provider<Context> contextProvider;

  public RegistrationPresenter_Factory(
      Provider<RegistrationInteractor> registrationInteractorProvider,
      Provider<Context> contextProvider) {
    this.registrationInteractorProvider = registrationInteractorProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public RegistrationPresenter get() {
    return provideInstance(registrationInteractorProvider, contextProvider);
  }

  public static RegistrationPresenter provideInstance(
      Provider<RegistrationInteractor> registrationInteractorProvider,
      Provider<Context> contextProvider) {
    RegistrationPresenter instance =
        new RegistrationPresenter(registrationInteractorProvider.get());
    // The context is injected after construction, so it is not yet set while the constructor runs.
    BasePresenter_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  public static RegistrationPresenter_Factory create(
      Provider<RegistrationInteractor> registrationInteractorProvider,
      Provider<Context> contextProvider) {
    return new RegistrationPresenter_Factory(registrationInteractorProvider, contextProvider);
  }

  public static RegistrationPresenter newRegistrationPresenter(
      RegistrationInteractor registrationInteractor) {
    return new RegistrationPresenter(registrationInteractor);
  }
}
