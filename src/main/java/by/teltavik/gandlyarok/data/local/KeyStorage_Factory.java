/*
 * Dagger factory for KeyStorage. Each get builds a new instance from a freshly fetched Context,
 * and static helpers create the factory or build an instance directly.
 */
package by.teltavik.gandlyarok.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KeyStorage_Factory implements Factory<KeyStorage> {
  private final Provider<Context> contextProvider;

  public KeyStorage_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public KeyStorage get() {
    return provideInstance(contextProvider);
  }

  public static KeyStorage provideInstance(Provider<Context> contextProvider) {
    return new KeyStorage(contextProvider.get());
  }

  public static KeyStorage_Factory create(Provider<Context> contextProvider) {
    return new KeyStorage_Factory(contextProvider);
  }

  public static KeyStorage newKeyStorage(Context context) {
    return new KeyStorage(context);
  }
}
