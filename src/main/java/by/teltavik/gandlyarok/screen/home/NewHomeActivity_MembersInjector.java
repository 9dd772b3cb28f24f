/*
 * Dagger members injector for NewHomeActivity; it sets only the presenterProvider field.
 */
package by.teltavik.gandlyarok.screen.home;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewHomeActivity_MembersInjector implements MembersInjector<NewHomeActivity> {
  private final Provider<HomePresenter> presenterProvider;

  public NewHomeActivity_MembersInjector(Provider<HomePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<NewHomeActivity> create(Provider<HomePresenter> presenterProvider) {
    return new NewHomeActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(NewHomeActivity instance) {
    // The Provider is assigned, not a presenter, so no HomePresenter is built until
    // providesPresenter calls get().
    injectPresenterProvider(instance, presenterProvider);
  }

  public static void injectPresenterProvider(
      NewHomeActivity instance, Provider<HomePresenter> presenterProvider) {
    instance.presenterProvider = presenterProvider;
  }
}
