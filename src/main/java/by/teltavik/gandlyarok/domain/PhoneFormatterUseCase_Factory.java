/*
 * Dagger factory that builds a new PhoneFormatterUseCase on each get(), taking the Context from
 * its provider at that moment.
 */
package by.teltavik.gandlyarok.domain;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhoneFormatterUseCase_Factory implements Factory<PhoneFormatterUseCase> {
  private final Provider<Context> contextProvider;

  public PhoneFormatterUseCase_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PhoneFormatterUseCase get() {
    return provideInstance(contextProvider);
  }

  /**
   * Calls contextProvider.get() once per instance built, so each instance receives whatever
   * Context the provider yields at that time.
   */
  public static PhoneFormatterUseCase provideInstance(Provider<Context> contextProvider) {
    return new PhoneFormatterUseCase(contextProvider.get());
  }

  public static PhoneFormatterUseCase_Factory create(Provider<Context> contextProvider) {
    return new PhoneFormatterUseCase_Factory(contextProvider);
  }

  /**
   * Takes an already-resolved Context, with no provider lookup.
   */
  public static PhoneFormatterUseCase newPhoneFormatterUseCase(Context context) {
    return new PhoneFormatterUseCase(context);
  }
}
