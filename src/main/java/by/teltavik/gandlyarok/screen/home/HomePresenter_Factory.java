/*
 * Builds HomePresenter instances for dependency injection: get() hands both providers to
 * provideInstance, which constructs the presenter with the interactor and then passes the context
 * to BasePresenter_MembersInjector.injectContext. create wraps two providers in a factory.
 */
package by.teltavik.gandlyarok.screen.home;

import android.content.Context;

import by.teltavik.gandlyarok.domain.StartInteractor;
import by.teltavik.gandlyarok.screen.base.BasePresenter_MembersInjector;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a HomePresenter from an interactor and a context, both taken from their providers on
 * every get().
 */
public final class HomePresenter_Factory implements Factory<HomePresenter> {
  private final Provider<StartInteractor> startInteractorProvider;

  private final Provider<Context> contextProvider;

  public HomePresenter_Factory(
      Provider<StartInteractor> startInteractorProvider, Provider<Context> contextProvider) {
    this.startInteractorProvider = startInteractorProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public HomePresenter get() {
    // Both providers are queried again on each call, so whether presenters share an interactor or
    // context depends on those providers.
    return provideInstance(startInteractorProvider, contextProvider);
  }

  public static HomePresenter provideInstance(
      Provider<StartInteractor> startInteractorProvider, Provider<Context> contextProvider) {
    HomePresenter instance = new HomePresenter(startInteractorProvider.get());
    // Runs after construction, so the constructor cannot see the context.
    BasePresenter_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  public static HomePresenter_Factory create(
      Provider<StartInteractor> startInteractorProvider, Provider<Context> contextProvider) {
    return new HomePresenter_Factory(startInteractorProvider, contextProvider);
  }

  /**
   * Builds the presenter without calling injectContext.
   */
  public static HomePresenter newHomePresenter(StartInteractor startInteractor) {
    return new HomePresenter(startInteractor);
  }
}
