/*
 * Injects the Context into a BaseDeepLinkPresenter by delegating to BasePresenter's injector,
 * since the context field is declared there. The Context is taken from the provider on every
 * injectMembers call.
 */
package by.teltavik.gandlyarok.screen.base;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseDeepLinkPresenter_MembersInjector<V extends BaseView>
    implements MembersInjector<BaseDeepLinkPresenter<V>> {
  private final Provider<Context> contextProvider;

  public BaseDeepLinkPresenter_MembersInjector(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static <V extends BaseView> MembersInjector<BaseDeepLinkPresenter<V>> create(
      Provider<Context> contextProvider) {
    return new BaseDeepLinkPresenter_MembersInjector<V>(contextProvider);
  }

  @Override
  public void injectMembers(BaseDeepLinkPresenter<V> instance) {
    BasePresenter_MembersInjector.injectContext(instance, contextProvider.get());
  }
}
