/*
 * Builds ProfilePresenter instances for Dagger. get() creates one through the constructor with an
 * interactor from its provider. It then sets the inherited context through BasePresenter's
 * injector, so each instance from get() has context set before it is returned.
 */
package by.teltavik.gandlyarok.fragments.profile;

import android.content.Context;

import by.teltavik.gandlyarok.domain.ProfileInteractor;
import by.teltavik.gandlyarok.screen.base.BasePresenter_MembersInjector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfilePresenter_Factory implements Factory<ProfilePresenter> {
    private final Provider<ProfileInteractor> profileInteractorProvider;

    private final Provider<Context> contextProvider;

    public ProfilePresenter_Factory(
            Provider<ProfileInteractor> profileInteractorProvider,
            Provider<Context> contextProvider) {
        this.profileInteractorProvider = profileInteractorProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public ProfilePresenter get() {
        return provideInstance(profileInteractorProvider, contextProvider);
    }

    public static ProfilePresenter provideInstance(
            Provider<ProfileInteractor> profileInteractorProvider,
            Provider<Context> contextProvider) {
        // Each call to get() asks the interactor provider again; whether that yields a new
        // interactor depends on the provider's scope.
        ProfilePresenter instance =
                new ProfilePresenter(profileInteractorProvider.get());
        // Context is set after construction, so the constructor cannot use it; onFirstViewAttach
        // and later calls can.
        BasePresenter_MembersInjector.injectContext(instance, contextProvider.get());
        return instance;
    }

    public static ProfilePresenter_Factory create(
            Provider<ProfileInteractor> profileInteractorProvider,
            Provider<Context> contextProvider) {
        return new ProfilePresenter_Factory(profileInteractorProvider, contextProvider);
    }

    /**
     * Builds a presenter without setting context; the caller has to inject it afterwards.
     */
    public static ProfilePresenter newProfilePresenter(ProfileInteractor profileInteractor) {
        return new ProfilePresenter(profileInteractor);
    }
}
