/*
 * Queues calls made on a home screen view so that each one reaches the attached views exactly
 * once, using the Moxy view-state machinery. Each public method wraps its arguments in a matching
 * command object and hands it to the shared command queue. It then forwards the call to every
 * attached view and reports the command as applied. When no view is attached, the method returns
 * early and leaves the command queued, so the library can replay it through the command's apply
 * method once a view attaches. Every command uses OneExecutionStateStrategy, so a command that has
 * been delivered is removed from the queue and is not replayed after a later re-attach.
 */
package by.teltavik.gandlyarok.screen.home;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Callers hold this object as a HomeView, and every method reads the same two inherited pieces of
 * state: the mViews set of attached views and the mViewCommands queue.
 */
public class HomeView$$State extends MvpViewState<HomeView> implements HomeView {
  /**
   * The flag is captured in a command before anything else, so a call made while no view is
   * attached still keeps its value for a later replay.
   */
  public void homeProgress(boolean show) {
    HomeProgressCommand $$command = new HomeProgressCommand(show);
    // This must run before the view check; if it were moved below the early return, a call made
    // while detached would be lost instead of waiting in the queue.
    mViewCommands.beforeApply($$command);

    // Returning here skips afterApply, so the command stays queued until the library replays it on
    // the next attach.
    if (hasNotView()) {
      return;
    }

    // Each attached view gets the same call with the same argument; with two views, both run
    // homeProgress(show) before the command is marked applied.
    for (HomeView $$view : mViews) {
      $$view.homeProgress(show);
    }

    // Under the one-execution strategy this drops the command from the queue, so it runs once and
    // is not repeated when a view re-attaches.
    mViewCommands.afterApply($$command);
  }

  /**
   * There are no arguments, so the queued command carries no data and a replay just repeats the
   * bare call.
   */
  public void updateHistory() {
    UpdateHistoryCommand $$command = new UpdateHistoryCommand();
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.updateHistory();
    }

    mViewCommands.afterApply($$command);
  }

  public void onUpdateHistoryCash() {
    OnUpdateHistoryCashCommand $$command = new OnUpdateHistoryCashCommand();
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.onUpdateHistoryCash();
    }

    mViewCommands.afterApply($$command);
  }

  /**
   * This is the one-argument dialog overload; it is routed through ShowDialogCommand, while the
   * three-argument form further down uses ShowDialog1Command.
   */
  public void showDialog(String text) {
    ShowDialogCommand $$command = new ShowDialogCommand(text);
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.showDialog(text);
    }

    mViewCommands.afterApply($$command);
  }

  public void setTextInfo(String text) {
    SetTextInfoCommand $$command = new SetTextInfoCommand(text);
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.setTextInfo(text);
    }

    mViewCommands.afterApply($$command);
  }

  public void showProgress(boolean show) {
    ShowProgressCommand $$command = new ShowProgressCommand(show);
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.showProgress(show);
    }

    mViewCommands.afterApply($$command);
  }

  public void hideKeyboard() {
    HideKeyboardCommand $$command = new HideKeyboardCommand();
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.hideKeyboard();
    }

    mViewCommands.afterApply($$command);
  }

  /**
   * A finish request made while detached is held and reaches the view as soon as one attaches.
   */
  public void finish() {
    FinishCommand $$command = new FinishCommand();
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.finish();
    }

    mViewCommands.afterApply($$command);
  }

  public void hideApp() {
    HideAppCommand $$command = new HideAppCommand();
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.hideApp();
    }

    mViewCommands.afterApply($$command);
  }

  public void refreshFilterMenu() {
    RefreshFilterMenuCommand $$command = new RefreshFilterMenuCommand();
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.refreshFilterMenu();
    }

    mViewCommands.afterApply($$command);
  }

  /**
   * The id is passed through unchanged, both to live views and to a later replay.
   */
  public void superOnOk(int id) {
    SuperOnOkCommand $$command = new SuperOnOkCommand(id);
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.superOnOk(id);
    }

    mViewCommands.afterApply($$command);
  }

  /**
   * All three arguments are frozen together in one command, so a replay shows the dialog with the
   * same action id and cancelable flag as the original call.
   */
  public void showDialog(String messageText, int actionId, boolean isCancelable) {
    ShowDialog1Command $$command = new ShowDialog1Command(messageText, actionId, isCancelable);
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.showDialog(messageText, actionId, isCancelable);
    }

    mViewCommands.afterApply($$command);
  }

  /**
   * The command keeps the same Intent reference in a final field; it does not build a new Intent.
   */
  public void returnResult(Intent intent) {
    ReturnResultCommand $$command = new ReturnResultCommand(intent);
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.returnResult(intent);
    }

    mViewCommands.afterApply($$command);
  }

  public void showActivity(Intent intent) {
    ShowActivityCommand $$command = new ShowActivityCommand(intent);
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.showActivity(intent);
    }

    mViewCommands.afterApply($$command);
  }

  public void showFragment(Fragment fragment) {
    ShowFragmentCommand $$command = new ShowFragmentCommand(fragment);
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.showFragment(fragment);
    }

    mViewCommands.afterApply($$command);
  }

  /**
   * The int overload of showToast maps to ShowToastCommand, and the String overload below maps to
   * ShowToast1Command, so each replays the right overload.
   */
  public void showToast(int text) {
    ShowToastCommand $$command = new ShowToastCommand(text);
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.showToast(text);
    }

    mViewCommands.afterApply($$command);
  }

  public void showToast(String text) {
    ShowToast1Command $$command = new ShowToast1Command(text);
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.showToast(text);
    }

    mViewCommands.afterApply($$command);
  }

  /**
   * The requestCode is stored next to the Intent, so a replayed launch keeps the code the caller
   * chose.
   */
  public void showActivityForResult(Intent activity, int requestCode) {
    ShowActivityForResultCommand $$command = new ShowActivityForResultCommand(activity, requestCode);
    mViewCommands.beforeApply($$command);

    if (hasNotView()) {
      return;
    }

    for (HomeView $$view : mViews) {
      $$view.showActivityForResult(activity, requestCode);
    }

    mViewCommands.afterApply($$command);
  }

  /**
   * Stores the argument in a final field so that a later replay passes the value captured at call
   * time, not a current one.
   */
  public class HomeProgressCommand extends ViewCommand<HomeView> {
    public final boolean show;

    HomeProgressCommand(boolean show) {
      // The tag is the method name and the strategy class decides the queue behaviour; the
      // strategy matches the interface-level annotation.
      super("homeProgress", OneExecutionStateStrategy.class);
      this.show = show;
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.homeProgress(show);
    }
  }

  /**
   * This command has no fields, so every instance replays identically.
   */
  public class UpdateHistoryCommand extends ViewCommand<HomeView> {
    UpdateHistoryCommand() {
      super("updateHistory", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.updateHistory();
    }
  }

  public class OnUpdateHistoryCashCommand extends ViewCommand<HomeView> {
    OnUpdateHistoryCashCommand() {
      super("onUpdateHistoryCash", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.onUpdateHistoryCash();
    }
  }

  /**
   * Shares the tag "showDialog" with ShowDialog1Command, so only the command class tells the two
   * overloads apart.
   */
  public class ShowDialogCommand extends ViewCommand<HomeView> {
    public final String text;

    ShowDialogCommand(String text) {
      super("showDialog", OneExecutionStateStrategy.class);
      this.text = text;
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.showDialog(text);
    }
  }

  public class SetTextInfoCommand extends ViewCommand<HomeView> {
    public final String text;

    SetTextInfoCommand(String text) {
      super("setTextInfo", OneExecutionStateStrategy.class);
      this.text = text;
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.setTextInfo(text);
    }
  }

  public class ShowProgressCommand extends ViewCommand<HomeView> {
    public final boolean show;

    ShowProgressCommand(boolean show) {
      super("showProgress", OneExecutionStateStrategy.class);
      this.show = show;
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.showProgress(show);
    }
  }

  public class HideKeyboardCommand extends ViewCommand<HomeView> {
    HideKeyboardCommand() {
      super("hideKeyboard", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.hideKeyboard();
    }
  }

  public class FinishCommand extends ViewCommand<HomeView> {
    FinishCommand() {
      super("finish", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.finish();
    }
  }

  public class HideAppCommand extends ViewCommand<HomeView> {
    HideAppCommand() {
      super("hideApp", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.hideApp();
    }
  }

  public class RefreshFilterMenuCommand extends ViewCommand<HomeView> {
    RefreshFilterMenuCommand() {
      super("refreshFilterMenu", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.refreshFilterMenu();
    }
  }

  /**
   * Holds the id as a final int, so a replay calls superOnOk with the original id.
   */
  public class SuperOnOkCommand extends ViewCommand<HomeView> {
    public final int id;

    SuperOnOkCommand(int id) {
      super("superOnOk", OneExecutionStateStrategy.class);
      this.id = id;
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.superOnOk(id);
    }
  }

  /**
   * The numeric suffix only tells this overload's command apart from ShowDialogCommand; the tag is
   * still "showDialog".
   */
  public class ShowDialog1Command extends ViewCommand<HomeView> {
    public final String messageText;

    public final int actionId;

    public final boolean isCancelable;

    ShowDialog1Command(String messageText, int actionId, boolean isCancelable) {
      // Uses the same tag as the one-argument dialog command.
      super("showDialog", OneExecutionStateStrategy.class);
      this.messageText = messageText;
      this.actionId = actionId;
      this.isCancelable = isCancelable;
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.showDialog(messageText, actionId, isCancelable);
    }
  }

  /**
   * The Intent is held until apply runs, so a result sent while detached reaches the next attached
   * view.
   */
  public class ReturnResultCommand extends ViewCommand<HomeView> {
    public final Intent intent;

    ReturnResultCommand(Intent intent) {
      super("returnResult", OneExecutionStateStrategy.class);
      this.intent = intent;
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.returnResult(intent);
    }
  }

  public class ShowActivityCommand extends ViewCommand<HomeView> {
    public final Intent intent;

    ShowActivityCommand(Intent intent) {
      super("showActivity", OneExecutionStateStrategy.class);
      this.intent = intent;
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.showActivity(intent);
    }
  }

  /**
   * Holds the Fragment instance itself, so a replay shows that same object.
   */
  public class ShowFragmentCommand extends ViewCommand<HomeView> {
    public final Fragment fragment;

    ShowFragmentCommand(Fragment fragment) {
      super("showFragment", OneExecutionStateStrategy.class);
      this.fragment = fragment;
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.showFragment(fragment);
    }
  }

  /**
   * The field is named id although the view method's parameter is text; it carries the int passed
   * to showToast.
   */
  public class ShowToastCommand extends ViewCommand<HomeView> {
    public final int id;

    ShowToastCommand(int id) {
      super("showToast", OneExecutionStateStrategy.class);
      this.id = id;
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.showToast(id);
    }
  }

  /**
   * Shares the tag "showToast" with ShowToastCommand and differs only in carrying a String.
   */
  public class ShowToast1Command extends ViewCommand<HomeView> {
    public final String text;

    ShowToast1Command(String text) {
      super("showToast", OneExecutionStateStrategy.class);
      this.text = text;
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.showToast(text);
    }
  }

  /**
   * Both fields are final and are read only in apply, so a replay uses exactly the intent and code
   * given at call time.
   */
  public class ShowActivityForResultCommand extends ViewCommand<HomeView> {
    public final Intent intent;

    public final int requestCode;

    ShowActivityForResultCommand(Intent intent, int requestCode) {
      super("showActivityForResult", OneExecutionStateStrategy.class);
      this.intent = intent;
      this.requestCode = requestCode;
    }

    @Override
    public void apply(HomeView mvpView) {
      mvpView.showActivityForResult(intent, requestCode);
    }
  }
}
