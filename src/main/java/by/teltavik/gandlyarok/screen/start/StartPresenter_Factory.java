/*
 * Builds StartPresenter instances for Dagger. Each get() call takes a StartInteractor and a
 * Context from the two providers, builds the presenter with the interactor, then sets its context
 * through BasePresenter_MembersInjector. Nothing is cached here, so each get() returns a new
 * presenter.
 */
package by.teltavik.gandlyarok.screen.start;

import android.content.Context;

import by.teltavik.gandlyarok.domain.StartInteractor;
import by.teltavik.gandlyarok.screen.base.BasePresenter_MembersInjector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StartPresenter_Factory implements Factory<StartPresenter> {
  private final Provider<StartInteractor> startInteractorProvider;

  private final Provider<Context> contextProvider;

  public StartPresenter_Factory(
      Provider<StartInteractor> startInteractorProvider, Provider<Context> contextProvider) {
    this.startInteractorProvider = startInteractorProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public StartPresenter get() {
    return provideInstance(startInteractorProvider, contextProvider);
  }

  public static StartPresenter provideInstance(
      Provider<StartInteractor> startInteractorProvider, Provider<Context> contextProvider) {
    // The presenter must exist before injectContext can set a field on it. The context is assigned
    // only after the constructor has returned, so the constructor itself cannot use it.
    StartPresenter instance = new StartPresenter(startInteractorProvider.get());
    BasePresenter_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  public static StartPresenter_Factory create(
      Provider<StartInteractor> startInteractorProvider, Provider<Context> contextProvider) {
    return new StartPresenter_Factory(startInteractorProvider, contextProvider);
  }

  /**
   * Unlike provideInstance, this sets no context, so the presenter it returns holds only the
   * interactor passed in.
   */
  public static StartPresenter newStartPresenter(StartInteractor startInteractor) {
    return new StartPresenter(startInteractor);
  }
}
