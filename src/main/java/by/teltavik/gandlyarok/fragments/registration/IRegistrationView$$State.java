/*
 * Records each IRegistrationView call as a command object and forwards it to every attached view,
 * so the presenter can issue calls whether or not a view is attached. Each public method builds
 * its command and hands it to mViewCommands.beforeApply. If views are present, it then calls the
 * same method on each of them and finishes with afterApply. The nested command classes capture the
 * call's arguments and re-issue the call through apply when the state is replayed onto a view that
 * attaches later. Every command uses OneExecutionStateStrategy, so once afterApply has run for a
 * command it is not replayed again.
 */
package by.teltavik.gandlyarok.fragments.registration;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.ui.IValidator;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

public class IRegistrationView$$State extends MvpViewState<IRegistrationView>
		implements IRegistrationView {


	/**
	 * Queuing the command before the view check is what lets a call made while detached reach the
	 * view later.
	 */
	@Override public void next() {
		NextCommand nextCommand = new NextCommand();
		mViewCommands.beforeApply(nextCommand);

		// This early return skips afterApply. The command stays in the queue and is delivered once
		// a view attaches.
		if (hasNotView())
			return;

		// mViews may hold several views, and each one receives the call in turn.
		for (IRegistrationView view : mViews) {
			view.next();
		}

		// Under the one-execution strategy, afterApply removes the command, so a view that
		// attaches later does not receive next() a second time.
		mViewCommands.afterApply(nextCommand);
	}


	@Override public void setFocus() {
		SetFocusCommand setFocusCommand = new SetFocusCommand();
		mViewCommands.beforeApply(setFocusCommand);

		if (hasNotView())
			return;

		for (IRegistrationView view : mViews) {
			view.setFocus();
		}

		mViewCommands.afterApply(setFocusCommand);
	}


	/**
	 * Both messageId and phone are stored in the command, so a replay gives a late view the same
	 * pair the presenter sent.
	 */
	@Override public void setTextInfo(int messageId, String phone) {
		SetTextInfoCommand setTextInfoCommand = new SetTextInfoCommand(messageId, phone);
		mViewCommands.beforeApply(setTextInfoCommand);

		if (hasNotView())
			return;

		for (IRegistrationView view : mViews) {
			view.setTextInfo(messageId, phone);
		}

		mViewCommands.afterApply(setTextInfoCommand);
	}


	/**
	 * The int goes through unchanged, and the fragment passes it to View.setVisibility. It should
	 * therefore be View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	@Override public void setVisibilityForCodeView(int visibility) {
		SetVisibilityForCodeViewCommand setVisibilityForCodeViewCommand = new SetVisibilityForCodeViewCommand(visibility);
		mViewCommands.beforeApply(setVisibilityForCodeViewCommand);

		if (hasNotView())
			return;

		for (IRegistrationView view : mViews) {
			view.setVisibilityForCodeView(visibility);
		}

		mViewCommands.afterApply(setVisibilityForCodeViewCommand);
	}


	@Override public void setVisibilityForRepeatView(int visibility) {
		SetVisibilityForRepeatViewCommand setVisibilityForRepeatViewCommand = new SetVisibilityForRepeatViewCommand(visibility);
		mViewCommands.beforeApply(setVisibilityForRepeatViewCommand);

		if (hasNotView())
			return;

		for (IRegistrationView view : mViews) {
			view.setVisibilityForRepeatView(visibility);
		}

		mViewCommands.afterApply(setVisibilityForRepeatViewCommand);
	}


	/**
	 * The command keeps a reference to the validator object itself, so a replay installs that same
	 * instance on the new view.
	 */
	@Override public void setValidateRuleForCodeView(IValidator validator) {
		SetValidateRuleForCodeViewCommand setValidateRuleForCodeViewCommand = new SetValidateRuleForCodeViewCommand(validator);
		mViewCommands.beforeApply(setValidateRuleForCodeViewCommand);

		if (hasNotView())
			return;

		for (IRegistrationView view : mViews) {
			view.setValidateRuleForCodeView(validator);
		}

		mViewCommands.afterApply(setValidateRuleForCodeViewCommand);
	}


	@Override public void cancel() {
		CancelCommand cancelCommand = new CancelCommand();
		mViewCommands.beforeApply(cancelCommand);

		if (hasNotView())
			return;

		for (IRegistrationView view : mViews) {
			view.cancel();
		}

		mViewCommands.afterApply(cancelCommand);
	}


	/**
	 * mca and isBackground travel together in one command, so a replay delivers both to a view
	 * attached later.
	 */
	@Override public void sendMCA(MCA mca, boolean isBackground) {
		SendMCACommand sendMCACommand = new SendMCACommand(mca, isBackground);
		mViewCommands.beforeApply(sendMCACommand);

		if (hasNotView())
			return;

		for (IRegistrationView view : mViews) {
			view.sendMCA(mca, isBackground);
		}

		mViewCommands.afterApply(sendMCACommand);
	}


	@Override public void setEnableForResendSmsBtn(boolean isEnable) {
		SetEnableForResendSmsBtnCommand setEnableForResendSmsBtnCommand = new SetEnableForResendSmsBtnCommand(isEnable);
		mViewCommands.beforeApply(setEnableForResendSmsBtnCommand);

		if (hasNotView())
			return;

		for (IRegistrationView view : mViews) {
			view.setEnableForResendSmsBtn(isEnable);
		}

		mViewCommands.afterApply(setEnableForResendSmsBtnCommand);
	}


	@Override public void back() {
		BackCommand backCommand = new BackCommand();
		mViewCommands.beforeApply(backCommand);

		if (hasNotView())
			return;

		for (IRegistrationView view : mViews) {
			view.back();
		}

		mViewCommands.afterApply(backCommand);
	}


	/**
	 * showActivity, showFragment, both showToast overloads and showActivityForResult are not
	 * declared in IRegistrationView, so they come from BaseView. They follow the same
	 * one-execution rule as the rest.
	 */
	@Override public void showActivity(Intent intent) {
		ShowActivityCommand showActivityCommand = new ShowActivityCommand(intent);
		mViewCommands.beforeApply(showActivityCommand);

		if (hasNotView())
			return;

		for (IRegistrationView view : mViews) {
			view.showActivity(intent);
		}

		mViewCommands.afterApply(showActivityCommand);
	}


	@Override public void showFragment(Fragment fragment) {
		ShowFragmentCommand showFragmentCommand = new ShowFragmentCommand(fragment);
		mViewCommands.beforeApply(showFragmentCommand);

		if (hasNotView())
			return;

		for (IRegistrationView view : mViews) {
			view.showFragment(fragment);
		}

		mViewCommands.afterApply(showFragmentCommand);
	}


	@Override public void showToast(int messageId) {
		ShowToastCommand showToastCommand = new ShowToastCommand(messageId);
		mViewCommands.beforeApply(showToastCommand);

		if (hasNotView())
			return;

		for (IRegistrationView view : mViews) {
			view.showToast(messageId);
		}

		mViewCommands.afterApply(showToastCommand);
	}


	/**
	 * The String overload has its own command class, ShowToast1Command, so that it does not clash
	 * with the int overload's ShowToastCommand. Both still use the tag "showToast".
	 */
	@Override public void showToast(String message) {
		ShowToast1Command showToast1Command = new ShowToast1Command(message);
		mViewCommands.beforeApply(showToast1Command);

		if (hasNotView())
			return;

		for (IRegistrationView view : mViews) {
			view.showToast(message);
		}

		mViewCommands.afterApply(showToast1Command);
	}


	@Override public void showActivityForResult(Intent intent, int requestCode) {
		ShowActivityForResultCommand showActivityForResultCommand = new ShowActivityForResultCommand(intent, requestCode);
		mViewCommands.beforeApply(showActivityForResultCommand);

		if (hasNotView())
			return;

		for (IRegistrationView view : mViews) {
			view.showActivityForResult(intent, requestCode);
		}

		mViewCommands.afterApply(showActivityForResultCommand);
	}

	/**
	 * Each command class passes its method name as the tag and OneExecutionStateStrategy as the
	 * strategy to ViewCommand. Its apply re-issues the original call on the view it is replayed
	 * to.
	 */
	public  class NextCommand extends ViewCommand<IRegistrationView> {
		NextCommand() {
			super("next", OneExecutionStateStrategy.class);
		}

		@Override
		public void apply(IRegistrationView mvpView) {
			mvpView.next();
		}
	}

	public  class SetFocusCommand extends ViewCommand<IRegistrationView> {
		SetFocusCommand() {
			super("setFocus", OneExecutionStateStrategy.class);
		}

		@Override
		public void apply(IRegistrationView mvpView) {
			mvpView.setFocus();
		}
	}

	/**
	 * The fields are public and final, so the arguments are fixed at call time and read back
	 * unchanged by apply.
	 */
	public  class SetTextInfoCommand extends ViewCommand<IRegistrationView> {
		public final int textInfoId;
		public final String userPhone;

		SetTextInfoCommand(int textInfoId, String userPhone) {
			super("setTextInfo", OneExecutionStateStrategy.class);
			this.textInfoId = textInfoId;
			this.userPhone = userPhone;
		}

		@Override
		public void apply(IRegistrationView mvpView) {
			mvpView.setTextInfo(textInfoId, userPhone);
		}
	}

	public  class SetVisibilityForCodeViewCommand extends ViewCommand<IRegistrationView> {
		public final int visibility;

		SetVisibilityForCodeViewCommand(int visibility) {
			super("setVisibilityForCodeView", OneExecutionStateStrategy.class);
			this.visibility = visibility;
		}

		@Override
		public void apply(IRegistrationView mvpView) {
			mvpView.setVisibilityForCodeView(visibility);
		}
	}

	public  class SetVisibilityForRepeatViewCommand extends ViewCommand<IRegistrationView> {
		public final int visibility;

		SetVisibilityForRepeatViewCommand(int visibility) {
			super("setVisibilityForRepeatView", OneExecutionStateStrategy.class);
			this.visibility = visibility;
		}

		@Override
		public void apply(IRegistrationView mvpView) {
			mvpView.setVisibilityForRepeatView(visibility);
		}
	}

	public  class SetValidateRuleForCodeViewCommand extends ViewCommand<IRegistrationView> {
		public final IValidator validator;

		SetValidateRuleForCodeViewCommand(IValidator validator) {
			super("setValidateRuleForCodeView", OneExecutionStateStrategy.class);
			this.validator = validator;
		}

		@Override
		public void apply(IRegistrationView mvpView) {
			mvpView.setValidateRuleForCodeView(validator);
		}
	}

	public  class CancelCommand extends ViewCommand<IRegistrationView> {
		CancelCommand() {
			super("cancel", OneExecutionStateStrategy.class);
		}

		@Override
		public void apply(IRegistrationView mvpView) {
			mvpView.cancel();
		}
	}

	/**
	 * The isBackground flag is kept next to mca so a replayed sendMCA keeps the mode the presenter
	 * chose.
	 */
	public  class SendMCACommand extends ViewCommand<IRegistrationView> {
		public final MCA mca;
		public final boolean isBackground;

		SendMCACommand(MCA mca, boolean isBackground) {
			super("sendMCA", OneExecutionStateStrategy.class);
			this.mca = mca;
			this.isBackground = isBackground;
		}

		@Override
		public void apply(IRegistrationView mvpView) {
			mvpView.sendMCA(mca, isBackground);
		}
	}

	public  class SetEnableForResendSmsBtnCommand extends ViewCommand<IRegistrationView> {
		public final boolean isEnable;

		SetEnableForResendSmsBtnCommand(boolean isEnable) {
			super("setEnableForResendSmsBtn", OneExecutionStateStrategy.class);
			this.isEnable = isEnable;
		}

		@Override
		public void apply(IRegistrationView mvpView) {
			mvpView.setEnableForResendSmsBtn(isEnable);
		}
	}

	public  class BackCommand extends ViewCommand<IRegistrationView> {
		BackCommand() {
			super("back", OneExecutionStateStrategy.class);
		}

		@Override
		public void apply(IRegistrationView mvpView) {
			mvpView.back();
		}
	}

	public  class ShowActivityCommand extends ViewCommand<IRegistrationView> {
		public final Intent intent;

		ShowActivityCommand(Intent intent) {
			super("showActivity", OneExecutionStateStrategy.class);
			this.intent = intent;
		}

		@Override
		public void apply(IRegistrationView mvpView) {
			mvpView.showActivity(intent);
		}
	}

	public  class ShowFragmentCommand extends ViewCommand<IRegistrationView> {
		public final Fragment fragment;

		ShowFragmentCommand(Fragment fragment) {
			super("showFragment", OneExecutionStateStrategy.class);
			this.fragment = fragment;
		}

		@Override
		public void apply(IRegistrationView mvpView) {
			mvpView.showFragment(fragment);
		}
	}

	public  class ShowToastCommand extends ViewCommand<IRegistrationView> {
		public final int id;

		ShowToastCommand(int id) {
			super("showToast", OneExecutionStateStrategy.class);
			this.id = id;
		}

		@Override
		public void apply(IRegistrationView mvpView) {
			mvpView.showToast(id);
		}
	}

	/**
	 * This class has the same tag as ShowToastCommand, so it is told apart only by its class and
	 * its String payload.
	 */
	public  class ShowToast1Command extends ViewCommand<IRegistrationView> {
		public final String text;

		ShowToast1Command(String text) {
			super("showToast", OneExecutionStateStrategy.class);
			this.text = text;
		}

		@Override
		public void apply(IRegistrationView mvpView) {
			mvpView.showToast(text);
		}
	}

	/**
	 * Both intent and requestCode are kept, so the replayed call asks for the same result code
	 * that the presenter chose.
	 */
	public  class ShowActivityForResultCommand extends ViewCommand<IRegistrationView> {
		public final Intent intent;
		public final int requestCode;

		ShowActivityForResultCommand(Intent intent, int requestCode) {
			super("showActivityForResult", OneExecutionStateStrategy.class);
			this.intent = intent;
			this.requestCode = requestCode;
		}

		@Override
		public void apply(IRegistrationView mvpView) {
			mvpView.showActivityForResult(intent, requestCode);
		}
	}
}
