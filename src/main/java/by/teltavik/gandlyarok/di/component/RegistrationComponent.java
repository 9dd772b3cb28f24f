/*
 * Dagger subcomponent that fills a RegistrationFragment's context and presenter factory on inject.
 */
package by.teltavik.gandlyarok.di.component;

import by.teltavik.gandlyarok.fragments.registration.RegistrationFragment;

import dagger.Subcomponent;

@Subcomponent
public interface RegistrationComponent {

    void inject(RegistrationFragment fragment);
}
