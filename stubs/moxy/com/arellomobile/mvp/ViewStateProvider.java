/* Stand-in for Moxy 1.x: generated <Presenter>$$ViewStateProvider classes extend this. */
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.MvpViewState;

public abstract class ViewStateProvider {
    public abstract MvpViewState<? extends MvpView> getViewState();
}
