/*
 * Dagger members injector that sets the context field of any BasePresenter from its provider. The
 * static injectContext is also used by the BaseDeepLinkPresenter injector, so changing the field
 * here affects both.
 */
package by.teltavik.gandlyarok.screen.base;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasePresenter_MembersInjector<V extends BaseView>
    implements MembersInjector<BasePresenter<V>> {
  private final Provider<Context> contextProvider;

  public BasePresenter_MembersInjector(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static <V extends BaseView> MembersInjector<BasePresenter<V>> create(
      Provider<Context> contextProvider) {
    return new BasePresenter_MembersInjector<V>(contextProvider);
  }

  @Override
  public void injectMembers(BasePresenter<V> instance) {
    injectContext(instance, contextProvider.get());
  }

  public static <V extends BaseView> void injectContext(BasePresenter<V> instance, Context context) {
    instance.context = context;
  }
}
