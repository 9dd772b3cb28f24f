/*
 * Dagger factory for CipherManager. Each get builds a new manager from a KeyStorage fetched from
 * the provider, and static helpers create the factory or build a manager directly.
 */
package by.teltavik.gandlyarok.data.local;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CipherManager_Factory implements Factory<CipherManager> {
  private final Provider<KeyStorage> keyStorageProvider;

  public CipherManager_Factory(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  @Override
  public CipherManager get() {
    return provideInstance(keyStorageProvider);
  }

  public static CipherManager provideInstance(Provider<KeyStorage> keyStorageProvider) {
    return new CipherManager(keyStorageProvider.get());
  }

  public static CipherManager_Factory create(Provider<KeyStorage> keyStorageProvider) {
    return new CipherManager_Factory(keyStorageProvider);
  }

  /**
   * The argument is cast to KeyStorage, so any other type fails with ClassCastException.
   */
  public static CipherManager newCipherManager(Object keyStorageObject) {
    return new CipherManager((KeyStorage) keyStorageObject);
  }
}
