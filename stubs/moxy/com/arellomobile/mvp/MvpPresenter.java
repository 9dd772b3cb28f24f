/*
 * Stand-in for Moxy 1.x: a presenter keeps one view state (found as <Presenter>$$ViewStateProvider)
 * that queues view commands while no view is attached.
 */
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.MvpViewState;

public abstract class MvpPresenter<View extends MvpView> {
    private final MvpViewState<View> viewState;
    private final View viewStateAsView;
    private boolean firstLaunch = true;

    @SuppressWarnings("unchecked")
    public MvpPresenter() {
        MvpViewState<View> state = null;
        for (Class<?> c = getClass(); c != null && state == null; c = c.getSuperclass()) {
            try {
                ViewStateProvider provider = (ViewStateProvider) Class
                        .forName(c.getName() + "$$ViewStateProvider", true, c.getClassLoader())
                        .getDeclaredConstructor().newInstance();
                state = (MvpViewState<View>) provider.getViewState();
            } catch (ClassNotFoundException ignored) {
                // no generated provider for this class: look at its superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        viewState = state;
        viewStateAsView = (View) state;
    }

    public void attachView(View view) {
        if (viewState != null) {
            viewState.attachView(view);
        }
        if (firstLaunch) {
            firstLaunch = false;
            onFirstViewAttach();
        }
    }

    public void detachView(View view) {
        if (viewState != null) {
            viewState.detachView(view);
        }
    }

    protected void onFirstViewAttach() {
    }

    public void onDestroy() {
    }

    public View getViewState() {
        return viewStateAsView;
    }
}
