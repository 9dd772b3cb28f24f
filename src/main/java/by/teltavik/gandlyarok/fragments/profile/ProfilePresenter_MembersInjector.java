/*
 * Sets ProfilePresenter's inherited context field on an instance that already exists, by
 * delegating to BasePresenter's injector. It neither builds the presenter nor touches the
 * interactor.
 */
package by.teltavik.gandlyarok.fragments.profile;

import android.content.Context;

import by.teltavik.gandlyarok.screen.base.BasePresenter_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfilePresenter_MembersInjector implements MembersInjector<ProfilePresenter> {
    private final Provider<Context> contextProvider;

    public ProfilePresenter_MembersInjector(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static MembersInjector<ProfilePresenter> create(Provider<Context> contextProvider) {
        return new ProfilePresenter_MembersInjector(contextProvider);
    }

    @Override
    public void injectMembers(ProfilePresenter instance) {
        // The provider is read on each call, so each injection gets whatever context the provider
        // supplies at that moment.
        BasePresenter_MembersInjector.injectContext(instance, contextProvider.get());
    }
}
