/*
 * Sets the Context on a StartPresenter that already exists, by delegating to
 * BasePresenter_MembersInjector. The provider is read anew on each injectMembers call.
 */
package by.teltavik.gandlyarok.screen.start;

import android.content.Context;

import by.teltavik.gandlyarok.screen.base.BasePresenter_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StartPresenter_MembersInjector implements MembersInjector<StartPresenter> {
  private final Provider<Context> contextProvider;

  public StartPresenter_MembersInjector(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<StartPresenter> create(Provider<Context> contextProvider) {
    return new StartPresenter_MembersInjector(contextProvider);
  }

  @Override
  public void injectMembers(StartPresenter instance) {
    // Only the context is set here. The StartInteractor goes through the constructor, so an
    // instance passed in must already have been built with one.
    BasePresenter_MembersInjector.injectContext(instance, contextProvider.get());
  }
}
