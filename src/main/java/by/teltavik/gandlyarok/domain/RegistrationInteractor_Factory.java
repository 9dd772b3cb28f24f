/*
 * Dagger factory for RegistrationInteractor that holds two providers and resolves both on every
 * get(), so each call yields a new interactor. create wraps the providers in a factory, while
 * newRegistrationInteractor takes dependencies that are already resolved.
 */
package by.teltavik.gandlyarok.domain;

import by.teltavik.gandlyarok.data.Repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegistrationInteractor_Factory implements Factory<RegistrationInteractor> {
  private final Provider<Repository> repositoryProvider;

  private final Provider<PhoneFormatterUseCase> phoneFormatterUseCaseProvider;

  public RegistrationInteractor_Factory(Provider<Repository> repositoryProvider,
      Provider<PhoneFormatterUseCase> phoneFormatterUseCaseProvider) {
    this.repositoryProvider = repositoryProvider;
    this.phoneFormatterUseCaseProvider = phoneFormatterUseCaseProvider;
  }

  @Override
  public RegistrationInteractor get() {
    return provideInstance(repositoryProvider, phoneFormatterUseCaseProvider);
  }

  /**
   * Java evaluates arguments left to right, so Repository is fetched before PhoneFormatterUseCase;
   * if the first provider throws, the second is never read.
   */
  public static RegistrationInteractor provideInstance(Provider<Repository> repositoryProvider,
      Provider<PhoneFormatterUseCase> phoneFormatterUseCaseProvider) {
    return new RegistrationInteractor(repositoryProvider.get(), phoneFormatterUseCaseProvider.get());
  }

  public static RegistrationInteractor_Factory create(Provider<Repository> repositoryProvider,
      Provider<PhoneFormatterUseCase> phoneFormatterUseCaseProvider) {
    return new RegistrationInteractor_Factory(repositoryProvider, phoneFormatterUseCaseProvider);
  }

  /**
   * Builds directly from the given instances with no provider lookup.
   */
  public static RegistrationInteractor newRegistrationInteractor(Repository repository,
      PhoneFormatterUseCase phoneFormatterUseCase) {
    return new RegistrationInteractor(repository, phoneFormatterUseCase);
  }
}
