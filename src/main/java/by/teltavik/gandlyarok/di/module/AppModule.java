/*
 * A Dagger module that supplies the Context given to its constructor as a singleton. Through the
 * included interface module, it also binds ISocketManager to SocketRepository and IRepository to
 * Repository, each as a singleton.
 */
package by.teltavik.gandlyarok.di.module;

import android.content.Context;

import by.teltavik.gandlyarok.data.IRepository;
import by.teltavik.gandlyarok.data.Repository;
import by.teltavik.gandlyarok.data.cloud.ISocketManager;
import by.teltavik.gandlyarok.data.cloud.SocketRepository;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(includes = AppModule.IncludeModule.class)
public class AppModule {
    private Context context;

    @Provides
    @Singleton
    Context provideContext() {
        return context;
    }

    /**
     * The component builder must be given this instance, because Dagger cannot create a module
     * whose only constructor takes arguments.
     */
    public AppModule(Context context) {
        this.context = context;
    }

    @Module
    public interface IncludeModule {
        @Binds
        @Singleton
        ISocketManager provideLocalStorage(SocketRepository sourceSocketRepository);

        @Binds
        @Singleton
        IRepository provideRepository(Repository repository);
    }
}
