/*
 * Dagger factory for StartInteractor: each get() resolves the IRepository and
 * PhoneFormatterUseCase providers and builds a new interactor. The repository is requested through
 * the IRepository interface, so the graph's binding decides the concrete type.
 */
package by.teltavik.gandlyarok.domain;

import by.teltavik.gandlyarok.data.IRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StartInteractor_Factory implements Factory<StartInteractor> {
  private final Provider<IRepository> repositoryProvider;

  private final Provider<PhoneFormatterUseCase> phoneFormatterUseCaseProvider;

  public StartInteractor_Factory(Provider<IRepository> repositoryProvider,
      Provider<PhoneFormatterUseCase> phoneFormatterUseCaseProvider) {
    this.repositoryProvider = repositoryProvider;
    this.phoneFormatterUseCaseProvider = phoneFormatterUseCaseProvider;
  }

  @Override
  public StartInteractor get() {
    return provideInstance(repositoryProvider, phoneFormatterUseCaseProvider);
  }

  /**
   * Arguments resolve left to right, so the IRepository provider is read first; a failure there
   * stops the formatter from being requested.
   */
  public static StartInteractor provideInstance(Provider<IRepository> repositoryProvider,
      Provider<PhoneFormatterUseCase> phoneFormatterUseCaseProvider) {
    return new StartInteractor(repositoryProvider.get(), phoneFormatterUseCaseProvider.get());
  }

  public static StartInteractor_Factory create(Provider<IRepository> repositoryProvider,
      Provider<PhoneFormatterUseCase> phoneFormatterUseCaseProvider) {
    return new StartInteractor_Factory(repositoryProvider, phoneFormatterUseCaseProvider);
  }

  /**
   * Builds from already-resolved dependencies with no provider lookup.
   */
  public static StartInteractor newStartInteractor(IRepository repository,
      PhoneFormatterUseCase phoneFormatterUseCase) {
    return new StartInteractor(repository, phoneFormatterUseCase);
  }
}
