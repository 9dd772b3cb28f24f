/*
 * Dagger factory that produces a new PinInteractor on each get() from the Repository provider; it
 * sits in the same package because the interactor's constructor is package-private.
 */
package by.teltavik.gandlyarok.domain;

import by.teltavik.gandlyarok.data.Repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PinInteractor_Factory implements Factory<PinInteractor> {
  private final Provider<Repository> repositoryProvider;

  public PinInteractor_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PinInteractor get() {
    return provideInstance(repositoryProvider);
  }

  /**
   * Resolves the Repository once per call; whether instances share it depends on the provider's
   * binding.
   */
  public static PinInteractor provideInstance(Provider<Repository> repositoryProvider) {
    return new PinInteractor(repositoryProvider.get());
  }

  public static PinInteractor_Factory create(Provider<Repository> repositoryProvider) {
    return new PinInteractor_Factory(repositoryProvider);
  }

  public static PinInteractor newPinInteractor(Repository repository) {
    return new PinInteractor(repository);
  }
}
