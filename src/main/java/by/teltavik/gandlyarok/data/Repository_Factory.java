/*
 * Builds Repository instances for Dagger from two providers. get resolves both providers on every
 * call, so each call constructs a new Repository from whatever the providers return at that
 * moment. create wraps the providers into a factory, and newRepository builds a Repository
 * directly from ready dependencies.
 */
package by.teltavik.gandlyarok.data;

import by.teltavik.gandlyarok.data.cloud.ISocketManager;
import by.teltavik.gandlyarok.data.local.LocalStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Repository_Factory implements Factory<Repository> {
  private final Provider<ISocketManager> socketManagerProvider;

  private final Provider<LocalStorage> localStorageProvider;

  public Repository_Factory(Provider<ISocketManager> socketManagerProvider, Provider<LocalStorage> localStorageProvider) {
    this.socketManagerProvider = socketManagerProvider;
    this.localStorageProvider = localStorageProvider;
  }

  @Override
  public Repository get() {
    // Delegates to the static provideInstance, so the instance path and the static path construct
    // a Repository the same way.
    return provideInstance(socketManagerProvider, localStorageProvider);
  }

  public static Repository provideInstance(Provider<ISocketManager> socketManagerProvider, Provider<LocalStorage> localStorageProvider) {
    return new Repository(socketManagerProvider.get(), localStorageProvider.get());
  }

  public static Repository_Factory create(Provider<ISocketManager> socketManagerProvider, Provider<LocalStorage> localStorageProvider) {
    return new Repository_Factory(socketManagerProvider, localStorageProvider);
  }

  public static Repository newRepository(ISocketManager socketManager, LocalStorage localStorage) {
    return new Repository(socketManager, localStorage);
  }
}
