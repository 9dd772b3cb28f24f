/*
 * Buffers and forwards each StartView call so that calls made while no screen is attached are not
 * lost. Each method wraps its arguments in a matching ViewCommand and registers it with
 * mViewCommands. It then runs the call on every attached view and lets mViewCommands drop the
 * command. Because every command uses OneExecutionStateStrategy, a command is kept only until a
 * view has run it once. A command queued while no view was attached is replayed on the next attach
 * and then forgotten.
 */
package by.teltavik.gandlyarok.screen.start;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.net.api.model.MCA;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

/**
 * mViews and mViewCommands come from MvpViewState. mViews holds the views attached right now and
 * may hold more than one. mViewCommands holds the commands no view has run yet.
 */
public class StartView$$State extends MvpViewState<StartView> implements StartView {
  @Override
  public void setTitle(int titleId) {
    // The command captures titleId so the same call can be replayed later with the same argument.
    SetTitleCommand command = new SetTitleCommand(titleId);
    // Registering before the view check is what makes buffering work: with
    // OneExecutionStateStrategy, beforeApply adds the command to the pending queue.
    mViewCommands.beforeApply(command);
    // With no view attached, returning here skips afterApply, so the command stays queued and runs
    // when a view attaches. For example, setTitle(5) made while detached reaches the view's
    // setTitle(5) on the next attach.
    if (hasNotView()) return;

    // Every attached view receives the call, so with two views attached the view's setTitle runs
    // twice, once per view.
    for (StartView view : mViews) {
      view.setTitle(titleId);
    }

    // afterApply removes the command from the queue, so a later attach does not repeat a title
    // that has already been applied.
    mViewCommands.afterApply(command);
  }

  @Override
  public void setTitle(CharSequence title) {
    // This shares the "setTitle" tag with the int overload; the command class, not the tag,
    // decides which overload is replayed.
    SetTitle1Command command = new SetTitle1Command(title);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.setTitle(title);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void showHomeButton(boolean show) {
    ShowHomeButtonCommand command = new ShowHomeButtonCommand(show);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.showHomeButton(show);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void next(Fragment fragment) {
    // The command holds the Fragment reference until a view runs it, so a next call made while
    // detached keeps that fragment reachable until the next attach.
    NextCommand command = new NextCommand(fragment);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.next(fragment);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void showDialog(String messageText) {
    ShowDialogCommand command = new ShowDialogCommand(messageText);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.showDialog(messageText);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void showAskDialog(String messageText, int actionId) {
    // messageText and actionId are captured together, so a replayed dialog gets the same pair it
    // was issued with.
    ShowAskDialogCommand command = new ShowAskDialogCommand(messageText, actionId);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.showAskDialog(messageText, actionId);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void showDialog(String messageText, int actionId, boolean isCancelable) {
    // This has the same "showDialog" tag as the one-argument overload, but a separate command
    // class keeps actionId and isCancelable for replay.
    ShowDialog1Command command = new ShowDialog1Command(messageText, actionId, isCancelable);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.showDialog(messageText, actionId, isCancelable);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void sendMCA(MCA mca, boolean isBackground) {
    // The command stores the MCA reference and the flag as given, so a replay hands the view the
    // same MCA instance that was passed here.
    SendMCACommand command = new SendMCACommand(mca, isBackground);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.sendMCA(mca, isBackground);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void superBack(Fragment fragment) {
    SuperBackCommand command = new SuperBackCommand(fragment);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.superBack(fragment);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void superOnOk(int type) {
    SuperOnOkCommand command = new SuperOnOkCommand(type);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.superOnOk(type);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void finish() {
    // FinishCommand carries no arguments. If issued while detached, finish still runs once, on the
    // next attach.
    FinishCommand command = new FinishCommand();
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.finish();
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void showProgress(boolean show) {
    // Each showProgress(true) or showProgress(false) is a separate one-shot command. If both are
    // issued while detached, both replay in order, so the view ends with the last value.
    ShowProgressCommand command = new ShowProgressCommand(show);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.showProgress(show);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void hideKeyboard() {
    HideKeyboardCommand command = new HideKeyboardCommand();
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.hideKeyboard();
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void openProfileFragmentIfNeeded() {
    OpenProfileFragmentIfNeededCommand command = new OpenProfileFragmentIfNeededCommand();
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.openProfileFragmentIfNeeded();
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void hideApp() {
    HideAppCommand command = new HideAppCommand();
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.hideApp();
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void showActivityForResult(Intent intent, int reqCode) {
    // intent and reqCode are stored together, so a replayed launch uses the request code the
    // caller chose.
    ShowActivityForResultCommand command =
        new ShowActivityForResultCommand(intent, reqCode);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.showActivityForResult(intent, reqCode);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void returnResult(Intent intent) {
    ReturnResultCommand command = new ReturnResultCommand(intent);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.returnResult(intent);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void showActivity(Intent intent) {
    // showActivity, showFragment, returnResult and the showToast overloads go through the same
    // queue-then-forward steps as the other methods, so they are buffered alike.
    ShowActivityCommand command = new ShowActivityCommand(intent);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.showActivity(intent);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void showFragment(Fragment fragment) {
    ShowFragmentCommand command = new ShowFragmentCommand(fragment);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.showFragment(fragment);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void showToast(int textId) {
    // The resource-id and String overloads share the "showToast" tag; ShowToastCommand and
    // ShowToast1Command keep them apart.
    ShowToastCommand command = new ShowToastCommand(textId);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.showToast(textId);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void showToast(String text) {
    ShowToast1Command command = new ShowToast1Command(text);
    mViewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (StartView view : mViews) {
      view.showToast(text);
    }

    mViewCommands.afterApply(command);
  }

  /**
   * Each command class pairs a tag with OneExecutionStateStrategy and keeps the call's arguments
   * in public final fields. apply replays the call on one view, whether that happens now or on a
   * later attach.
   */
  public class SetTitleCommand extends ViewCommand<StartView> {
    public final int id;

    SetTitleCommand(int id) {
      // OneExecutionStateStrategy adds and removes commands by instance, so this tag being the
      // same as SetTitle1Command's does not make one replace the other.
      super("setTitle", OneExecutionStateStrategy.class);
      this.id = id;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.setTitle(id);
    }
  }

  public class SetTitle1Command extends ViewCommand<StartView> {
    public final CharSequence charSequence;

    SetTitle1Command(CharSequence charSequence) {
      super("setTitle", OneExecutionStateStrategy.class);
      this.charSequence = charSequence;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.setTitle(charSequence);
    }
  }

  public class ShowHomeButtonCommand extends ViewCommand<StartView> {
    public final boolean isShow;

    ShowHomeButtonCommand(boolean isShow) {
      super("showHomeButton", OneExecutionStateStrategy.class);
      this.isShow = isShow;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.showHomeButton(isShow);
    }
  }

  public class NextCommand extends ViewCommand<StartView> {
    public final Fragment fragment;

    NextCommand(Fragment fragment) {
      super("next", OneExecutionStateStrategy.class);
      this.fragment = fragment;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.next(fragment);
    }
  }

  public class ShowDialogCommand extends ViewCommand<StartView> {
    public final String text;

    ShowDialogCommand(String text) {
      super("showDialog", OneExecutionStateStrategy.class);
      this.text = text;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.showDialog(text);
    }
  }

  public class ShowAskDialogCommand extends ViewCommand<StartView> {
    public final String messageText;

    public final int actionId;

    ShowAskDialogCommand(String messageText, int actionId) {
      super("showAskDialog", OneExecutionStateStrategy.class);
      this.messageText = messageText;
      this.actionId = actionId;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.showAskDialog(messageText, actionId);
    }
  }

  public class ShowDialog1Command extends ViewCommand<StartView> {
    public final String messageText;

    public final int actionId;

    public final boolean isCancelable;

    ShowDialog1Command(String messageText, int actionId, boolean isCancelable) {
      super("showDialog", OneExecutionStateStrategy.class);
      this.messageText = messageText;
      this.actionId = actionId;
      this.isCancelable = isCancelable;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.showDialog(messageText, actionId, isCancelable);
    }
  }

  public class SendMCACommand extends ViewCommand<StartView> {
    public final MCA mca;

    public final boolean isBackground;

    SendMCACommand(MCA mca, boolean isBackground) {
      super("sendMCA", OneExecutionStateStrategy.class);
      this.mca = mca;
      this.isBackground = isBackground;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.sendMCA(mca, isBackground);
    }
  }

  public class SuperBackCommand extends ViewCommand<StartView> {
    public final Fragment fragment;

    SuperBackCommand(Fragment fragment) {
      super("superBack", OneExecutionStateStrategy.class);
      this.fragment = fragment;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.superBack(fragment);
    }
  }

  public class SuperOnOkCommand extends ViewCommand<StartView> {
    public final int id;

    SuperOnOkCommand(int id) {
      super("superOnOk", OneExecutionStateStrategy.class);
      this.id = id;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.superOnOk(id);
    }
  }

  /**
   * Even without arguments, each call gets its own instance, so each can be queued and removed on
   * its own.
   */
  public class FinishCommand extends ViewCommand<StartView> {
    FinishCommand() {
      super("finish", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.finish();
    }
  }

  public class ShowProgressCommand extends ViewCommand<StartView> {
    public final boolean show;

    ShowProgressCommand(boolean show) {
      super("showProgress", OneExecutionStateStrategy.class);
      this.show = show;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.showProgress(show);
    }
  }

  public class HideKeyboardCommand extends ViewCommand<StartView> {
    HideKeyboardCommand() {
      super("hideKeyboard", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.hideKeyboard();
    }
  }

  /**
   * Whether a profile fragment is actually opened is up to the view's openProfileFragmentIfNeeded;
   * this command only replays the call.
   */
  public class OpenProfileFragmentIfNeededCommand extends ViewCommand<StartView> {
    OpenProfileFragmentIfNeededCommand() {
      super("openProfileFragmentIfNeeded", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.openProfileFragmentIfNeeded();
    }
  }

  public class HideAppCommand extends ViewCommand<StartView> {
    HideAppCommand() {
      super("hideApp", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.hideApp();
    }
  }

  public class ShowActivityForResultCommand extends ViewCommand<StartView> {
    public final Intent intent;

    public final int requestCode;

    ShowActivityForResultCommand(Intent intent, int requestCode) {
      super("showActivityForResult", OneExecutionStateStrategy.class);
      this.intent = intent;
      this.requestCode = requestCode;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.showActivityForResult(intent, requestCode);
    }
  }

  public class ReturnResultCommand extends ViewCommand<StartView> {
    public final Intent intent;

    ReturnResultCommand(Intent intent) {
      super("returnResult", OneExecutionStateStrategy.class);
      this.intent = intent;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.returnResult(intent);
    }
  }

  public class ShowActivityCommand extends ViewCommand<StartView> {
    public final Intent intent;

    ShowActivityCommand(Intent intent) {
      super("showActivity", OneExecutionStateStrategy.class);
      this.intent = intent;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.showActivity(intent);
    }
  }

  public class ShowFragmentCommand extends ViewCommand<StartView> {
    public final Fragment fragment;

    ShowFragmentCommand(Fragment fragment) {
      super("showFragment", OneExecutionStateStrategy.class);
      this.fragment = fragment;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.showFragment(fragment);
    }
  }

  public class ShowToastCommand extends ViewCommand<StartView> {
    public final int id;

    ShowToastCommand(int id) {
      super("showToast", OneExecutionStateStrategy.class);
      this.id = id;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.showToast(id);
    }
  }

  /**
   * This holds the String overload of showToast. A null text is stored and passed to the view as
   * it is, since nothing here checks it.
   */
  public class ShowToast1Command extends ViewCommand<StartView> {
    public final String text;

    ShowToast1Command(String text) {
      super("showToast", OneExecutionStateStrategy.class);
      this.text = text;
    }

    @Override
    public void apply(StartView mvpView) {
      mvpView.showToast(text);
    }
  }
}
