/*
 * Singleton-scoped root Dagger component built from AppModule and its nested IncludeModule; each
 * method opens one screen's subcomponent.
 */
package by.teltavik.gandlyarok.di.component;

import by.teltavik.gandlyarok.di.module.AppModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class, AppModule.IncludeModule.class})
public interface AppComponent {

    StartComponent plusStartComponent();

    PinComponent plusPinComponent();

    RegistrationComponent plusRegistrationComponent();

    ProfileComponent plusProfileComponent();

    HomeComponent plusHomeComponent();
}
