/*
 * Fills ProfileFragment's injected fields for Dagger. injectMembers first sets the inherited
 * context through BaseFragment's injector. It then stores the presenter Provider itself rather
 * than an instance, so a ProfilePresenter is only built when the fragment's providePresenter calls
 * get().
 */
package by.teltavik.gandlyarok.fragments.profile;

import android.content.Context;

import by.teltavik.gandlyarok.screen.base.BaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileFragment_MembersInjector implements MembersInjector<ProfileFragment> {
    private final Provider<Context> contextProvider;

    private final Provider<ProfilePresenter> presenterProvider;

    public ProfileFragment_MembersInjector(
            Provider<Context> contextProvider, Provider<ProfilePresenter> presenterProvider) {
        this.contextProvider = contextProvider;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<ProfileFragment> create(
            Provider<Context> contextProvider, Provider<ProfilePresenter> presenterProvider) {
        return new ProfileFragment_MembersInjector(contextProvider, presenterProvider);
    }

    @Override
    public void injectMembers(ProfileFragment instance) {
        // contextProvider.get() is resolved at injection time, while the presenter provider is
        // passed on unresolved.
        BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
        injectPresenterProvider(instance, presenterProvider);
    }

    public static void injectPresenterProvider(
            ProfileFragment instance, Provider<ProfilePresenter> presenterProvider) {
        // The Provider is kept as is, so presenter creation is deferred to the fragment.
        instance.presenterProvider = presenterProvider;
    }
}
