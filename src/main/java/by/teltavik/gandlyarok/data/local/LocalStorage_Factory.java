/*
 * Dagger factory for LocalStorage. Each get fetches a SharedStorage but passes the CipherManager
 * provider itself, so LocalStorage decides whether to create a cipher manager at all. Static
 * helpers build the factory or an instance directly.
 */
package by.teltavik.gandlyarok.data.local;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalStorage_Factory implements Factory<LocalStorage> {
  private final Provider<SharedStorage> sharedStorageProvider;

  private final Provider<CipherManager> cipherManagerProvider;

  public LocalStorage_Factory(Provider<SharedStorage> sharedStorageProvider,
      Provider<CipherManager> cipherManagerProvider) {
    this.sharedStorageProvider = sharedStorageProvider;
    this.cipherManagerProvider = cipherManagerProvider;
  }

  @Override
  public LocalStorage get() {
    return provideInstance(sharedStorageProvider, cipherManagerProvider);
  }

  public static LocalStorage provideInstance(Provider<SharedStorage> sharedStorageProvider,
      Provider<CipherManager> cipherManagerProvider) {
    // Passing the provider means that on versions below API 23 neither the cipher manager nor its
    // keystore is ever built.
    return new LocalStorage(sharedStorageProvider.get(), cipherManagerProvider);
  }

  public static LocalStorage_Factory create(Provider<SharedStorage> sharedStorageProvider,
      Provider<CipherManager> cipherManagerProvider) {
    return new LocalStorage_Factory(sharedStorageProvider, cipherManagerProvider);
  }

  /**
   * The first argument is cast to SharedStorage, so any other type fails with ClassCastException.
   */
  public static LocalStorage newLocalStorage(Object sharedStorageObject,
      Provider<CipherManager> provider) {
    return new LocalStorage((SharedStorage) sharedStorageObject, provider);
  }
}
