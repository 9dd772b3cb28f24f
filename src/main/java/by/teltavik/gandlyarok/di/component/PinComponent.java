/*
 * Dagger subcomponent that fills a PinFragment's members on inject.
 */
package by.teltavik.gandlyarok.di.component;

import by.teltavik.gandlyarok.fragments.pin.PinFragment;

import dagger.Subcomponent;

@Subcomponent
public interface PinComponent {

    void inject(PinFragment fragment);
}
