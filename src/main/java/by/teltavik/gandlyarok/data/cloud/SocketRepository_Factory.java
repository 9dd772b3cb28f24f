/*
 * Dagger factory for SocketRepository. It holds a Context provider and builds a new repository
 * from a freshly fetched context on each get, with static helpers that create the factory or build
 * an instance straight from a context.
 */
package by.teltavik.gandlyarok.data.cloud;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SocketRepository_Factory implements Factory<SocketRepository> {
  private final Provider<Context> contextProvider;

  public SocketRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SocketRepository get() {
    return provideInstance(contextProvider);
  }

  public static SocketRepository provideInstance(Provider<Context> contextProvider) {
    return new SocketRepository(contextProvider.get());
  }

  public static SocketRepository_Factory create(Provider<Context> contextProvider) {
    return new SocketRepository_Factory(contextProvider);
  }

  public static SocketRepository newSocketRepository(Context context) {
    return new SocketRepository(context);
  }
}
