/*
 * Base presenter that holds an injected Context and a CompositeDisposable for Rx subscriptions. On
 * destroy it clears the subscriptions, calls clearComponent, and then runs the parent cleanup.
 */
package by.teltavik.gandlyarok.screen.base;

import android.content.Context;

import com.arellomobile.mvp.MvpPresenter;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

public abstract class BasePresenter<V extends BaseView> extends MvpPresenter<V> {

    @Inject
    public Context context;

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onDestroy() {
        compositeDisposable.clear();
        clearComponent();
        super.onDestroy();
    }

    public abstract void clearComponent();

}
