/* Stand-in for Moxy 1.x: generated <View>$$PresentersBinder classes extend this. */
package com.arellomobile.mvp;

import com.arellomobile.mvp.presenter.PresenterField;

import java.util.List;

public abstract class PresenterBinder<PresentersContainer> {
    public abstract List<PresenterField<PresentersContainer>> getPresenterFields();
}
