/*
 * Dagger members injector for StartActivity. It keeps the presenter Provider it was built with,
 * and injectMembers stores that Provider in the activity's presenterProvider field. A presenter
 * itself is created later, only when providesPresenter calls get.
 */
package by.teltavik.gandlyarok.screen.start;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * A {@link MembersInjector} for {@link StartActivity}
 *
 */
public final class StartActivity_MembersInjector implements MembersInjector<StartActivity> {
  private final Provider<StartPresenter> presenterProvider;

  public StartActivity_MembersInjector(Provider<StartPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<StartActivity> create(
      Provider<StartPresenter> presenterProvider) {
    return new StartActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(StartActivity instance) {
    injectPresenterProvider(instance, presenterProvider);
  }

  public static void injectPresenterProvider(StartActivity instance,
      Provider<StartPresenter> presenterProvider) {
    // Assigns the package-private field directly, which is why this class lives in the same
    // package as the activity.
    instance.presenterProvider = presenterProvider;
  }
}
