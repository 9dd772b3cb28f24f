/*
 * Stand-in for Moxy 1.x: generated <View>$$State classes extend this. Commands are queued in
 * mViewCommands and sent to every view in mViews; a view that attaches gets the queued ones.
 */
package com.arellomobile.mvp.viewstate;

import com.arellomobile.mvp.MvpView;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class MvpViewState<View extends MvpView> {
    protected ViewCommands<View> mViewCommands = new ViewCommands<>();
    protected Set<View> mViews = new LinkedHashSet<>();

    protected boolean hasNotView() {
        return mViews.isEmpty();
    }

    public void attachView(View view) {
        if (view == null || !mViews.add(view)) {
            return;
        }
        mViewCommands.reapply(view);
    }

    public void detachView(View view) {
        mViews.remove(view);
    }
}
