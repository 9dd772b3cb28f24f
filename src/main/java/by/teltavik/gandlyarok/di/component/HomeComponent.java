/*
 * Dagger subcomponent whose inject call fills a NewHomeActivity's members.
 */
package by.teltavik.gandlyarok.di.component;

import by.teltavik.gandlyarok.screen.home.NewHomeActivity;

import dagger.Subcomponent;

@Subcomponent
public interface HomeComponent {

    void inject(NewHomeActivity homeActivity);
}
