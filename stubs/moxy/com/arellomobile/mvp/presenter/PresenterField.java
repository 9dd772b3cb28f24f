/* Stand-in for Moxy 1.x: one @InjectPresenter field of a view, as the generated binders describe it. */
package com.arellomobile.mvp.presenter;

import com.arellomobile.mvp.MvpPresenter;

public abstract class PresenterField<PresentersContainer> {
    protected final String tag;
    protected final String presenterId;
    protected final Class<?> presenterClass;

    public PresenterField(String tag, String presenterId, Class<?> presenterClass) {
        this.tag = tag;
        this.presenterId = presenterId;
        this.presenterClass = presenterClass;
    }

    public abstract void bind(PresentersContainer container, MvpPresenter presenter);

    public abstract MvpPresenter<?> providePresenter(PresentersContainer delegated);

    public String getTag(PresentersContainer delegated) {
        return tag;
    }
}
