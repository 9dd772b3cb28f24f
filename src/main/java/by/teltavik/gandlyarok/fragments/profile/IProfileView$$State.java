/*
 * Buffers and forwards every IProfileView call that ProfilePresenter makes through getViewState().
 * Each method wraps its arguments in a command object and registers it with the command queue. It
 * then calls the same method on all attached views and marks the command as applied. Every command
 * here uses OneExecutionStateStrategy, so a command is kept only until it has run once. If no view
 * is attached, the command waits in the queue, is replayed by the MvpViewState base when a view
 * attaches, and is then dropped.
 */
package by.teltavik.gandlyarok.fragments.profile;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.net.api.model.MCA;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

public class IProfileView$$State extends MvpViewState<by.teltavik.gandlyarok.fragments.profile.IProfileView> implements by.teltavik.gandlyarok.fragments.profile.IProfileView {
    @Override
    public void setInfo(String info) {
        // The argument is captured in a command so the call can be replayed later through apply if
        // it cannot be delivered now.
        SetInfoCommand setInfoCommand = new SetInfoCommand(info);
        // beforeApply runs before the view check so the strategy can queue the command even when
        // no view is attached; moving the check above it would silently lose calls made while the
        // fragment is detached.
        mViewCommands.beforeApply(setInfoCommand);

        // With no attached view, return here: the command stays queued and afterApply is skipped,
        // so it runs once a view attaches.
        if (hasNotView()) return;

        // More than one view can be attached to the same presenter, and each gets the call.
        for (by.teltavik.gandlyarok.fragments.profile.IProfileView view : mViews) {
            view.setInfo(info);
        }

        // Under OneExecutionStateStrategy, afterApply removes the command from the queue, so a
        // later reattach of the view does not run it again.
        mViewCommands.afterApply(setInfoCommand);
    }

    @Override
    public void setFocusOnView() {
        SetFocusOnViewCommand setFocusOnViewCommand = new SetFocusOnViewCommand();
        mViewCommands.beforeApply(setFocusOnViewCommand);

        if (hasNotView()) return;

        for (by.teltavik.gandlyarok.fragments.profile.IProfileView view : mViews) {
            view.setFocusOnView();
        }

        mViewCommands.afterApply(setFocusOnViewCommand);
    }

    @Override
    public void sendMCA(MCA mca) {
        // A one-shot command matters here: an MCA produced while the fragment is detached is
        // delivered once on reattach, not on every reattach.
        SendMCACommand sendMCACommand = new SendMCACommand(mca);
        mViewCommands.beforeApply(sendMCACommand);

        if (hasNotView()) return;

        for (by.teltavik.gandlyarok.fragments.profile.IProfileView view : mViews) {
            view.sendMCA(mca);
        }

        mViewCommands.afterApply(sendMCACommand);
    }

    @Override
    public void showActivity(Intent intent) {
        ShowActivityCommand showActivityCommand = new ShowActivityCommand(intent);
        mViewCommands.beforeApply(showActivityCommand);

        if (hasNotView()) return;

        for (by.teltavik.gandlyarok.fragments.profile.IProfileView view : mViews) {
            view.showActivity(intent);
        }

        mViewCommands.afterApply(showActivityCommand);
    }

    @Override
    public void showFragment(Fragment fragment) {
        // The Fragment object itself is held in the command until it is applied.
        ShowFragmentCommand showFragmentCommand = new ShowFragmentCommand(fragment);
        mViewCommands.beforeApply(showFragmentCommand);

        if (hasNotView()) return;

        for (by.teltavik.gandlyarok.fragments.profile.IProfileView view : mViews) {
            view.showFragment(fragment);
        }

        mViewCommands.afterApply(showFragmentCommand);
    }

    @Override
    public void showToast(int id) {
        ShowToastCommand showToastCommand = new ShowToastCommand(id);
        mViewCommands.beforeApply(showToastCommand);

        if (hasNotView()) return;

        for (by.teltavik.gandlyarok.fragments.profile.IProfileView view : mViews) {
            view.showToast(id);
        }

        mViewCommands.afterApply(showToastCommand);
    }

    @Override
    public void showToast(String text) {
        // Overload of showToast with text instead of a resource id; it gets its own command class
        // so the queued argument keeps its type.
        ShowToastStringCommand showToastStringCommand = new ShowToastStringCommand(text);
        mViewCommands.beforeApply(showToastStringCommand);

        if (hasNotView()) return;

        for (by.teltavik.gandlyarok.fragments.profile.IProfileView view : mViews) {
            view.showToast(text);
        }

        mViewCommands.afterApply(showToastStringCommand);
    }

    @Override
    public void showActivityForResult(Intent intent, int requestCode) {
        // Both the intent and the request code are stored so a replay starts the activity with the
        // same code the caller chose.
        ShowActivityForResultCommand showActivityForResultCommand = new ShowActivityForResultCommand(intent, requestCode);
        mViewCommands.beforeApply(showActivityForResultCommand);

        if (hasNotView()) return;

        for (by.teltavik.gandlyarok.fragments.profile.IProfileView view : mViews) {
            view.showActivityForResult(intent, requestCode);
        }

        mViewCommands.afterApply(showActivityForResultCommand);
    }

    /**
     * Command classes pair a tag with a strategy and hold the arguments; apply replays the call on
     * one view.
     */
    public class SetInfoCommand extends ViewCommand<by.teltavik.gandlyarok.fragments.profile.IProfileView> {
        public final String info;

        SetInfoCommand(String info) {
            // The tag names the view method and, with the strategy class, decides how the queue
            // treats this command.
            super("setInfo", OneExecutionStateStrategy.class);
            this.info = info;
        }

        @Override
        public void apply(by.teltavik.gandlyarok.fragments.profile.IProfileView mvpView) {
            mvpView.setInfo(info);
        }
    }

    public class SetFocusOnViewCommand extends ViewCommand<by.teltavik.gandlyarok.fragments.profile.IProfileView> {
        SetFocusOnViewCommand() {
            super("setFocusOnView", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(by.teltavik.gandlyarok.fragments.profile.IProfileView mvpView) {
            mvpView.setFocusOnView();
        }
    }

    public class SendMCACommand extends ViewCommand<by.teltavik.gandlyarok.fragments.profile.IProfileView> {
        public final MCA mca;

        SendMCACommand(MCA mca) {
            super("sendMCA", OneExecutionStateStrategy.class);
            this.mca = mca;
        }

        @Override
        public void apply(by.teltavik.gandlyarok.fragments.profile.IProfileView mvpView) {
            mvpView.sendMCA(mca);
        }
    }

    public class ShowActivityCommand extends ViewCommand<by.teltavik.gandlyarok.fragments.profile.IProfileView> {
        public final Intent intent;

        ShowActivityCommand(Intent intent) {
            super("showActivity", OneExecutionStateStrategy.class);
            this.intent = intent;
        }

        @Override
        public void apply(by.teltavik.gandlyarok.fragments.profile.IProfileView mvpView) {
            mvpView.showActivity(intent);
        }
    }

    public class ShowFragmentCommand extends ViewCommand<by.teltavik.gandlyarok.fragments.profile.IProfileView> {
        public final Fragment fragment;

        ShowFragmentCommand(Fragment fragment) {
            super("showFragment", OneExecutionStateStrategy.class);
            this.fragment = fragment;
        }

        @Override
        public void apply(by.teltavik.gandlyarok.fragments.profile.IProfileView mvpView) {
            mvpView.showFragment(fragment);
        }
    }

    public class ShowToastCommand extends ViewCommand<by.teltavik.gandlyarok.fragments.profile.IProfileView> {
        public final int id;

        ShowToastCommand(int id) {
            super("showToast", OneExecutionStateStrategy.class);
            this.id = id;
        }

        @Override
        public void apply(by.teltavik.gandlyarok.fragments.profile.IProfileView mvpView) {
            mvpView.showToast(id);
        }
    }

    public class ShowToastStringCommand extends ViewCommand<by.teltavik.gandlyarok.fragments.profile.IProfileView> {
        public final String text;

        ShowToastStringCommand(String text) {
            // Uses the same "showToast" tag as ShowToastCommand; the two overloads differ only by
            // class and argument type.
            super("showToast", OneExecutionStateStrategy.class);
            this.text = text;
        }

        @Override
        public void apply(by.teltavik.gandlyarok.fragments.profile.IProfileView mvpView) {
            mvpView.showToast(text);
        }
    }

    public class ShowActivityForResultCommand extends ViewCommand<by.teltavik.gandlyarok.fragments.profile.IProfileView> {
        public final Intent intent;
        public final int requestCode;

        ShowActivityForResultCommand(Intent intent, int requestCode) {
            super("showActivityForResult", OneExecutionStateStrategy.class);
            this.intent = intent;
            this.requestCode = requestCode;
        }

        @Override
        public void apply(by.teltavik.gandlyarok.fragments.profile.IProfileView mvpView) {
            mvpView.showActivityForResult(intent, requestCode);
        }
    }
}
