/*
 * Commands that presenters send to their views: toasts, starting activities and replacing
 * fragments. Every command uses OneExecutionStateStrategy, so the view state runs it once and does
 * not replay it when a view attaches again.
 */
package by.teltavik.gandlyarok.screen.base;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

public interface BaseView extends MvpView {

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showToast(String message);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showToast(int msgId);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showActivity(Intent intent);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showActivityForResult(Intent intent, int code);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showFragment(Fragment fragment);

}
