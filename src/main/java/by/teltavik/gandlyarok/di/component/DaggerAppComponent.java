/*
 * Dagger implementation of AppComponent. The builder requires an AppModule, and the constructor
 * then wires the app-wide provider graph from it. Singletons such as the context, the socket
 * repository, key storage, the cipher manager and the repository are wrapped in DoubleCheck, which
 * caches the first value produced. Each plus method returns a new inner subcomponent. That
 * subcomponent builds its own presenter factories on top of the root's providers, then injects
 * them into one activity or fragment.
 */
package by.teltavik.gandlyarok.di.component;

import android.content.Context;

import by.teltavik.gandlyarok.data.IRepository;
import by.teltavik.gandlyarok.data.Repository_Factory;
import by.teltavik.gandlyarok.data.cloud.ISocketManager;
import by.teltavik.gandlyarok.data.cloud.SocketRepository_Factory;
import by.teltavik.gandlyarok.data.local.CipherManager;
import by.teltavik.gandlyarok.data.local.CipherManager_Factory;
import by.teltavik.gandlyarok.data.local.KeyStorage_Factory;
import by.teltavik.gandlyarok.data.local.LocalStorage_Factory;
import by.teltavik.gandlyarok.data.local.SharedStorage_Factory;
import by.teltavik.gandlyarok.di.module.AppModule;
import by.teltavik.gandlyarok.di.module.AppModule_ProvideContextFactory;
import by.teltavik.gandlyarok.domain.PhoneFormatterUseCase_Factory;
import by.teltavik.gandlyarok.domain.PinInteractor_Factory;
import by.teltavik.gandlyarok.domain.ProfileInteractor_Factory;
import by.teltavik.gandlyarok.domain.RegistrationInteractor_Factory;
import by.teltavik.gandlyarok.domain.StartInteractor_Factory;
import by.teltavik.gandlyarok.fragments.pin.PinFragment;
import by.teltavik.gandlyarok.fragments.pin.PinFragment_MembersInjector;
import by.teltavik.gandlyarok.fragments.pin.PinPresenter_Factory;
import by.teltavik.gandlyarok.fragments.profile.ProfileFragment;
import by.teltavik.gandlyarok.fragments.profile.ProfileFragment_MembersInjector;
import by.teltavik.gandlyarok.fragments.profile.ProfilePresenter_Factory;
import by.teltavik.gandlyarok.fragments.registration.RegistrationFragment;
import by.teltavik.gandlyarok.fragments.registration.RegistrationFragment_MembersInjector;
import by.teltavik.gandlyarok.fragments.registration.RegistrationPresenter_Factory;
import by.teltavik.gandlyarok.screen.base.BaseFragment_MembersInjector;
import by.teltavik.gandlyarok.screen.home.HomePresenter_Factory;
import by.teltavik.gandlyarok.screen.home.NewHomeActivity;
import by.teltavik.gandlyarok.screen.home.NewHomeActivity_MembersInjector;
import by.teltavik.gandlyarok.screen.start.StartActivity;
import by.teltavik.gandlyarok.screen.start.StartActivity_MembersInjector;
import by.teltavik.gandlyarok.screen.start.StartPresenter_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Wraps AppModule's context factory in DoubleCheck, so every consumer below shares one cached
   * context.
   */
  private Provider<Context> provideContextProvider;

  private SocketRepository_Factory socketRepositoryProvider;

  private Provider<ISocketManager> provideLocalStorageProvider;

  private SharedStorage_Factory sharedStorageProvider;

  /**
   * Raw Provider type; it is only passed on to CipherManager_Factory.
   */
  private Provider keyStorageProvider;

  private Provider<CipherManager> cipherManagerProvider;

  private LocalStorage_Factory localStorageProvider;

  private Repository_Factory repositoryProvider;

  private Provider<IRepository> provideRepositoryProvider;

  /**
   * Private; instances come only from Builder.build, which has already checked that appModule is
   * set.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order is required: each factory captures the provider fields that exist when it is
   * created. For example, moving the cipherManagerProvider line above keyStorageProvider would
   * hand CipherManager_Factory a null.
   */
  private void initialize(final Builder builder) {

    this.provideContextProvider =
        DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));

    this.socketRepositoryProvider = SocketRepository_Factory.create(provideContextProvider);

    // The socket repository is cached here as the ISocketManager singleton; the raw cast adapts
    // the factory's type.
    this.provideLocalStorageProvider = DoubleCheck.provider((Provider) socketRepositoryProvider);

    // Not wrapped in DoubleCheck, so nothing here caches its result.
    this.sharedStorageProvider = SharedStorage_Factory.create(provideContextProvider);

    this.keyStorageProvider =
        DoubleCheck.provider(KeyStorage_Factory.create(provideContextProvider));

    this.cipherManagerProvider = DoubleCheck.provider(CipherManager_Factory.create(keyStorageProvider));

    // Combines the uncached shared storage with the cached cipher manager; this provider itself is
    // not cached.
    this.localStorageProvider =
        LocalStorage_Factory.create(sharedStorageProvider, cipherManagerProvider);

    this.repositoryProvider =
        Repository_Factory.create(provideLocalStorageProvider, localStorageProvider);

    // Cached repository used by the start and home subcomponents. The pin, registration and
    // profile subcomponents take the unwrapped repositoryProvider instead.
    this.provideRepositoryProvider = DoubleCheck.provider((Provider) repositoryProvider);
  }

  /**
   * Each call makes a distinct StartComponentImpl. For example, two calls give two objects, each
   * with its own factories, while both read the same cached context; Injector is what keeps one of
   * them alive.
   */
  @Override
  public StartComponent plusStartComponent() {
    return new StartComponentImpl();
  }

  @Override
  public PinComponent plusPinComponent() {
    return new PinComponentImpl();
  }

  @Override
  public RegistrationComponent plusRegistrationComponent() {
    return new RegistrationComponentImpl();
  }

  @Override
  public ProfileComponent plusProfileComponent() {
    return new ProfileComponentImpl();
  }

  @Override
  public HomeComponent plusHomeComponent() {
    return new HomeComponentImpl();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    /**
     * Fails fast with IllegalStateException naming AppModule when appModule was never supplied.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Preconditions.checkNotNull rejects null at once, so build can only fail if this was never
     * called.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }

  /**
   * Inner, non-static class, so it can reach the root's provider fields through
   * DaggerAppComponent.this.
   */
  private final class StartComponentImpl implements StartComponent {
    private PhoneFormatterUseCase_Factory phoneFormatterUseCaseProvider;

    private StartInteractor_Factory startInteractorProvider;

    private StartPresenter_Factory startPresenterProvider;

    private StartComponentImpl() {

      initialize();
    }

    /**
     * Builds the chain phone formatter, then start interactor, then start presenter. Each step
     * needs the one before it, plus the root's cached repository and context.
     */
    private void initialize() {

      this.phoneFormatterUseCaseProvider =
          PhoneFormatterUseCase_Factory.create(DaggerAppComponent.this.provideContextProvider);

      this.startInteractorProvider =
          StartInteractor_Factory.create(
              DaggerAppComponent.this.provideRepositoryProvider, phoneFormatterUseCaseProvider);

      this.startPresenterProvider =
          StartPresenter_Factory.create(
              startInteractorProvider,
              DaggerAppComponent.this.provideContextProvider);
    }

    @Override
    public void inject(StartActivity activity) {

      injectStartActivity(activity);
    }

    /**
     * Hands the activity the presenter factory, not a presenter, so the activity decides when to
     * call get.
     */
    private StartActivity injectStartActivity(StartActivity instance) {
      StartActivity_MembersInjector.injectPresenterProvider(instance, startPresenterProvider);
      return instance;
    }
  }

  private final class PinComponentImpl implements PinComponent {
    private PinInteractor_Factory pinInteractorProvider;

    private PinPresenter_Factory pinPresenterProvider;

    private PinComponentImpl() {

      initialize();
    }

    /**
     * The interactor is built on the root's unwrapped repositoryProvider rather than the
     * DoubleCheck one.
     */
    private void initialize() {

      this.pinInteractorProvider =
          PinInteractor_Factory.create(DaggerAppComponent.this.repositoryProvider);

      this.pinPresenterProvider =
          PinPresenter_Factory.create(
              pinInteractorProvider,
              DaggerAppComponent.this.provideContextProvider);
    }

    @Override
    public void inject(PinFragment fragment) {

      injectPinFragment(fragment);
    }

    /**
     * Resolves the context at injection time and sets it through the base fragment's injector
     * before setting the pin presenter factory.
     */
    private PinFragment injectPinFragment(PinFragment instance) {
      BaseFragment_MembersInjector.injectContext(
          instance, DaggerAppComponent.this.provideContextProvider.get());
      PinFragment_MembersInjector.injectPresenterProvider(instance, pinPresenterProvider);
      return instance;
    }
  }

  /**
   * Same shape as the start subcomponent: a formatter feeds the interactor, which feeds the
   * presenter. Here the interactor is built on the unwrapped repositoryProvider.
   */
  private final class RegistrationComponentImpl implements RegistrationComponent {
    private PhoneFormatterUseCase_Factory phoneFormatterUseCaseProvider;

    private RegistrationInteractor_Factory registrationInteractorProvider;

    private RegistrationPresenter_Factory registrationPresenterProvider;

    private RegistrationComponentImpl() {

      initialize();
    }

    private void initialize() {

      this.phoneFormatterUseCaseProvider =
          PhoneFormatterUseCase_Factory.create(DaggerAppComponent.this.provideContextProvider);

      this.registrationInteractorProvider =
          RegistrationInteractor_Factory.create(
              DaggerAppComponent.this.repositoryProvider, phoneFormatterUseCaseProvider);

      this.registrationPresenterProvider =
          RegistrationPresenter_Factory.create(
              registrationInteractorProvider,
              DaggerAppComponent.this.provideContextProvider);
    }

    @Override
    public void inject(RegistrationFragment fragment) {

      injectRegistrationFragment(fragment);
    }

    /**
     * Sets the context through BaseFragment_MembersInjector first, then the registration presenter
     * factory.
     */
    private RegistrationFragment injectRegistrationFragment(RegistrationFragment instance) {
      BaseFragment_MembersInjector.injectContext(
          instance, DaggerAppComponent.this.provideContextProvider.get());
      RegistrationFragment_MembersInjector.injectPresenterProvider(
          instance, registrationPresenterProvider);
      return instance;
    }
  }

  /**
   * Has no formatter step: the profile interactor takes only the repository, and the presenter
   * takes the interactor and context.
   */
  private final class ProfileComponentImpl implements ProfileComponent {
    private ProfileInteractor_Factory profileInteractorProvider;

    private ProfilePresenter_Factory profilePresenterProvider;

    private ProfileComponentImpl() {

      initialize();
    }

    private void initialize() {

      this.profileInteractorProvider =
          ProfileInteractor_Factory.create(DaggerAppComponent.this.repositoryProvider);

      this.profilePresenterProvider =
          ProfilePresenter_Factory.create(
              profileInteractorProvider,
              DaggerAppComponent.this.provideContextProvider);
    }

    @Override
    public void inject(ProfileFragment fragment) {

      injectProfileFragment(fragment);
    }

    /**
     * Like the other fragments, receives the resolved context before its presenter factory.
     */
    private ProfileFragment injectProfileFragment(ProfileFragment instance) {
      BaseFragment_MembersInjector.injectContext(
          instance, DaggerAppComponent.this.provideContextProvider.get());
      ProfileFragment_MembersInjector.injectPresenterProvider(instance, profilePresenterProvider);
      return instance;
    }
  }

  /**
   * Reuses the start interactor wiring, with its own new factory instances, to feed the home
   * presenter.
   */
  private final class HomeComponentImpl implements HomeComponent {
    private PhoneFormatterUseCase_Factory phoneFormatterUseCaseProvider;

    private StartInteractor_Factory startInteractorProvider;

    private HomePresenter_Factory homePresenterProvider;

    private HomeComponentImpl() {

      initialize();
    }

    /**
     * Mirrors StartComponentImpl.initialize, building the same formatter and interactor chain but
     * ending in HomePresenter_Factory.
     */
    private void initialize() {

      this.phoneFormatterUseCaseProvider =
          PhoneFormatterUseCase_Factory.create(DaggerAppComponent.this.provideContextProvider);
      this.startInteractorProvider =
          StartInteractor_Factory.create(
              DaggerAppComponent.this.provideRepositoryProvider, phoneFormatterUseCaseProvider);
      this.homePresenterProvider =
          HomePresenter_Factory.create(
              startInteractorProvider,
              DaggerAppComponent.this.provideContextProvider);
    }

    @Override
    public void inject(NewHomeActivity activity) {

      injectNewHomeActivity(activity);
    }

    /**
     * Unlike the fragments, the activity gets no context injection, only the home presenter
     * factory.
     */
    private NewHomeActivity injectNewHomeActivity(NewHomeActivity instance) {
      NewHomeActivity_MembersInjector.injectPresenterProvider(instance, homePresenterProvider);

      return instance;
    }
  }
}
