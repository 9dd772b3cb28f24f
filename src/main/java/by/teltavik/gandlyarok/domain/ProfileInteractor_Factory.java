/*
 * Dagger factory that creates a new ProfileInteractor on each get(), reading the Repository from
 * its provider every time. The static helpers build either the factory itself or the interactor
 * directly.
 */
package by.teltavik.gandlyarok.domain;

import by.teltavik.gandlyarok.data.Repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileInteractor_Factory implements Factory<ProfileInteractor> {
  private final Provider<Repository> repositoryProvider;

  public ProfileInteractor_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ProfileInteractor get() {
    return provideInstance(repositoryProvider);
  }

  /**
   * Taking the provider rather than a Repository delays the lookup until an instance is actually
   * built.
   */
  public static ProfileInteractor provideInstance(Provider<Repository> repositoryProvider) {
    return new ProfileInteractor(repositoryProvider.get());
  }

  public static ProfileInteractor_Factory create(Provider<Repository> repositoryProvider) {
    return new ProfileInteractor_Factory(repositoryProvider);
  }

  public static ProfileInteractor newProfileInteractor(Repository repository) {
    return new ProfileInteractor(repository);
  }
}
