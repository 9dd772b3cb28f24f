/*
 * Dagger subcomponent whose inject call fills a ProfileFragment's injected members.
 */
package by.teltavik.gandlyarok.di.component;

import by.teltavik.gandlyarok.fragments.profile.ProfileFragment;

import dagger.Subcomponent;

@Subcomponent
public interface ProfileComponent {

    void inject(ProfileFragment fragment);
}
