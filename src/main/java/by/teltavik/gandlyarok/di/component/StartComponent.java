/*
 * Dagger subcomponent whose inject call fills a StartActivity's members.
 */
package by.teltavik.gandlyarok.di.component;

import by.teltavik.gandlyarok.screen.start.StartActivity;

import dagger.Subcomponent;

@Subcomponent
public interface StartComponent {

    void inject(StartActivity startActivity);
}
