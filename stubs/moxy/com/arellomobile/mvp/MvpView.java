/*
 * Stand-in for Moxy 1.x (com.arellomobile.mvp), which no registry serves: only the members this
 * project's code and its generated $$State / $$PresentersBinder / $$ViewStateProvider classes call.
 */
package com.arellomobile.mvp;

/** Marker of a view that a presenter drives through its view state. */
public interface MvpView {
}
