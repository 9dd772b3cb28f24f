/*
 * Dagger factory for SharedStorage. Each get opens a new instance from a freshly fetched Context,
 * and static helpers create the factory or build an instance directly.
 */
package by.teltavik.gandlyarok.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedStorage_Factory implements Factory<SharedStorage> {
  private final Provider<Context> contextProvider;

  public SharedStorage_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedStorage get() {
    return provideInstance(contextProvider);
  }

  public static SharedStorage provideInstance(Provider<Context> contextProvider) {
    return new SharedStorage(contextProvider.get());
  }

  public static SharedStorage_Factory create(Provider<Context> contextProvider) {
    return new SharedStorage_Factory(contextProvider);
  }

  public static SharedStorage newSharedStorage(Context context) {
    return new SharedStorage(context);
  }
}
