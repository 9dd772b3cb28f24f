/*
 * Implements IPinView for the presenter side. Each call is wrapped in a ViewCommand, recorded in
 * mViewCommands, forwarded to every attached view and then released. Every command uses
 * OneExecutionStateStrategy, so a command recorded while no view is attached stays queued and is
 * applied when a view attaches. A command that already reached the views is removed by afterApply
 * and is not repeated for a recreated view. Each nested command class stores the call's arguments
 * in final fields, and its apply method makes the same call on one view. Each command's tag is its
 * method name, which overloads share.
 */
package by.teltavik.gandlyarok.fragments.pin;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

public class IPinView$$State extends MvpViewState<IPinView> implements IPinView {
  /**
   * Recording comes first so that a call made while no view is attached is not lost; for this
   * strategy, beforeApply simply appends the command to the queue.
   */
  @Override
  public void setUserName(String userName) {
    SetUserNameCommand command = new SetUserNameCommand(userName);
    mViewCommands.beforeApply(command);

    // With no view attached, the method returns before afterApply, so the command stays queued and
    // is applied when a view attaches.
    if (hasNotView()) {
      return;
    }
    // Every attached view receives the same call directly.
    for (IPinView mView : mViews) {
      mView.setUserName(userName);
    }

    // Removing the delivered command keeps a view that attaches later, such as a recreated one,
    // from receiving this call again.
    mViewCommands.afterApply(command);
  }

  /**
   * The visibility int is stored unchanged in the command, so a call queued while detached is
   * later replayed with the same value.
   */
  @Override
  public void setVisibilityForPinConfirmation(int visibility) {
    SetVisibilityForPinConfirmationCommand command = new SetVisibilityForPinConfirmationCommand(visibility);
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.setVisibilityForPinConfirmation(visibility);
    }

    mViewCommands.afterApply(command);
  }

  /**
   * Commands without arguments are still separate objects, so two calls made while detached leave
   * two queued commands, which are replayed in call order.
   */
  @Override
  public void setValidatorForPinConfirmation() {
    SetValidatorForPinConfirmationCommand command = new SetValidatorForPinConfirmationCommand();
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.setValidatorForPinConfirmation();
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void setNextActionForPinView() {
    SetNextActionForPinViewCommand command = new SetNextActionForPinViewCommand();
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.setNextActionForPinView();
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void setRequestFocusForPinView() {
    SetRequestFocusForPinViewCommand command = new SetRequestFocusForPinViewCommand();
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.setRequestFocusForPinView();
    }

    mViewCommands.afterApply(command);
  }

  /**
   * This is kept apart from setRequestFocusForPinView, so each focus call is queued and replayed
   * on its own.
   */
  @Override
  public void setFocusOnView() {
    SetFocusOnViewCommand command = new SetFocusOnViewCommand();
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.setFocusOnView();
    }

    mViewCommands.afterApply(command);
  }

  /**
   * A hideKeyboard queued while detached is applied on attach, after any commands queued before
   * it.
   */
  @Override
  public void hideKeyboard() {
    HideKeyboardCommand command = new HideKeyboardCommand();
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.hideKeyboard();
    }

    mViewCommands.afterApply(command);
  }

  /**
   * Because the command is released after delivery, a recreated view does not run the next step a
   * second time.
   */
  @Override
  public void nextAction() {
    NextActionCommand command = new NextActionCommand();
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.nextAction();
    }

    mViewCommands.afterApply(command);
  }

  /**
   * The visibility value is fixed when the command is built, not read again at replay.
   */
  @Override
  public void setVisibilityForFingerprint(int visibility) {
    SetVisibilityForFingerprintCommand command = new SetVisibilityForFingerprintCommand(visibility);
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.setVisibilityForFingerprint(visibility);
    }

    mViewCommands.afterApply(command);
  }

  /**
   * The notification's visibility has its own command, separate from setVisibilityForFingerprint,
   * so the two are queued and replayed independently.
   */
  @Override
  public void setVisibilityNotificationForFingerPrint(int visibility) {
    SetVisibilityNotificationForFingerPrintCommand command = new SetVisibilityNotificationForFingerPrintCommand(visibility);
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.setVisibilityNotificationForFingerPrint(visibility);
    }

    mViewCommands.afterApply(command);
  }

  /**
   * drawableId is passed through untouched; this class neither checks nor resolves it.
   */
  @Override
  public void setFingerPrintDrawable(int drawableId) {
    SetFingerPrintDrawableCommand command = new SetFingerPrintDrawableCommand(drawableId);
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.setFingerPrintDrawable(drawableId);
    }

    mViewCommands.afterApply(command);
  }

  /**
   * This is the String overload; its int counterpart below uses a separate command class under the
   * same tag.
   */
  @Override
  public void setNotificationForFingerPrint(String text) {
    SetNotificationForFingerPrintCommand command = new SetNotificationForFingerPrintCommand(text);
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.setNotificationForFingerPrint(text);
    }

    mViewCommands.afterApply(command);
  }

  /**
   * Both overloads are tagged setNotificationForFingerPrint, but this strategy adds and removes
   * commands by instance, so the shared tag does not merge them.
   */
  @Override
  public void setNotificationForFingerPrint(int textId) {
    SetNotificationForFingerPrint1Command command = new SetNotificationForFingerPrint1Command(textId);
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.setNotificationForFingerPrint(textId);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void removeFocusListenerFromPinField() {
    RemoveFocusListenerFromPinFieldCommand command = new RemoveFocusListenerFromPinFieldCommand();
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.removeFocusListenerFromPinField();
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void setVisibilityForInfoMessage(int visibility) {
    SetVisibilityForInfoMessageCommand command = new SetVisibilityForInfoMessageCommand(visibility);
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.setVisibilityForInfoMessage(visibility);
    }

    mViewCommands.afterApply(command);
  }

  /**
   * The command holds the caller's Intent object itself, not a copy, so changes made to it before
   * a queued replay show up in that replay.
   */
  @Override
  public void showActivity(Intent intent) {
    ShowActivityCommand command = new ShowActivityCommand(intent);
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.showActivity(intent);
    }

    mViewCommands.afterApply(command);
  }

  /**
   * While queued, the command keeps a reference to the Fragment until a view attaches and the
   * command is released.
   */
  @Override
  public void showFragment(Fragment fragment) {
    ShowFragmentCommand command = new ShowFragmentCommand(fragment);
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.showFragment(fragment);
    }

    mViewCommands.afterApply(command);
  }

  /**
   * This is the int overload of showToast; the String overload below has its own command class
   * under the same showToast tag.
   */
  @Override
  public void showToast(int messageId) {
    ShowToastCommand command = new ShowToastCommand(messageId);
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.showToast(messageId);
    }

    mViewCommands.afterApply(command);
  }

  @Override
  public void showToast(String text) {
    ShowToast1Command command = new ShowToast1Command(text);
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.showToast(text);
    }

    mViewCommands.afterApply(command);
  }

  /**
   * The Intent and the request code travel in one command, so a replay always pairs the same two
   * values.
   */
  @Override
  public void showActivityForResult(Intent intent, int requestCode) {
    ShowActivityForResultCommand command = new ShowActivityForResultCommand(intent, requestCode);
    mViewCommands.beforeApply(command);

    if (hasNotView()) {
      return;
    }
    for (IPinView mView : mViews) {
      mView.showActivityForResult(intent, requestCode);
    }

    mViewCommands.afterApply(command);
  }

  /**
   * Each command class is a non-static inner class, so every instance also holds a reference to
   * this state object. Its constructor has package access and is called only from the matching
   * method above.
   */
  public class SetUserNameCommand extends ViewCommand<IPinView> {
    public final String userName;

    SetUserNameCommand(String userName) {
      // The first argument is the command's tag, and the second names the strategy class the queue
      // applies to it.
      super("setUserName", OneExecutionStateStrategy.class);
      this.userName = userName;
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.setUserName(userName);
    }
  }

  public class SetVisibilityForPinConfirmationCommand extends ViewCommand<IPinView> {
    public final int visibility;

    SetVisibilityForPinConfirmationCommand(int visibility) {
      super("setVisibilityForPinConfirmation", OneExecutionStateStrategy.class);
      this.visibility = visibility;
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.setVisibilityForPinConfirmation(visibility);
    }
  }

  /**
   * Argument-free commands have no fields; the command object itself is what gets queued.
   */
  public class SetValidatorForPinConfirmationCommand extends ViewCommand<IPinView> {
    SetValidatorForPinConfirmationCommand() {
      super("setValidatorForPinConfirmation", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.setValidatorForPinConfirmation();
    }
  }

  public class SetNextActionForPinViewCommand extends ViewCommand<IPinView> {
    SetNextActionForPinViewCommand() {
      super("setNextActionForPinView", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.setNextActionForPinView();
    }
  }

  public class SetRequestFocusForPinViewCommand extends ViewCommand<IPinView> {
    SetRequestFocusForPinViewCommand() {
      super("setRequestFocusForPinView", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.setRequestFocusForPinView();
    }
  }

  public class SetFocusOnViewCommand extends ViewCommand<IPinView> {
    SetFocusOnViewCommand() {
      super("setFocusOnView", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.setFocusOnView();
    }
  }

  public class HideKeyboardCommand extends ViewCommand<IPinView> {
    HideKeyboardCommand() {
      super("hideKeyboard", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.hideKeyboard();
    }
  }

  public class NextActionCommand extends ViewCommand<IPinView> {
    NextActionCommand() {
      super("nextAction", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.nextAction();
    }
  }

  public class SetVisibilityForFingerprintCommand extends ViewCommand<IPinView> {
    public final int visibility;

    SetVisibilityForFingerprintCommand(int visibility) {
      super("setVisibilityForFingerprint", OneExecutionStateStrategy.class);
      this.visibility = visibility;
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.setVisibilityForFingerprint(visibility);
    }
  }

  public class SetVisibilityNotificationForFingerPrintCommand extends ViewCommand<IPinView> {
    public final int visibility;

    SetVisibilityNotificationForFingerPrintCommand(int visibility) {
      super("setVisibilityNotificationForFingerPrint", OneExecutionStateStrategy.class);
      this.visibility = visibility;
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.setVisibilityNotificationForFingerPrint(visibility);
    }
  }

  /**
   * drawableId is copied into a final int field at construction, so later replays use the value
   * from the original call.
   */
  public class SetFingerPrintDrawableCommand extends ViewCommand<IPinView> {
    public final int drawableId;

    SetFingerPrintDrawableCommand(int drawableId) {
      super("setFingerPrintDrawable", OneExecutionStateStrategy.class);
      this.drawableId = drawableId;
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.setFingerPrintDrawable(drawableId);
    }
  }

  public class SetNotificationForFingerPrintCommand extends ViewCommand<IPinView> {
    public final String text;

    SetNotificationForFingerPrintCommand(String text) {
      super("setNotificationForFingerPrint", OneExecutionStateStrategy.class);
      this.text = text;
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.setNotificationForFingerPrint(text);
    }
  }

  /**
   * The 1 suffix only keeps this class name apart from the String variant above; its tag is the
   * same method name.
   */
  public class SetNotificationForFingerPrint1Command extends ViewCommand<IPinView> {
    public final int textId;

    SetNotificationForFingerPrint1Command(int textId) {
      super("setNotificationForFingerPrint", OneExecutionStateStrategy.class);
      this.textId = textId;
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.setNotificationForFingerPrint(textId);
    }
  }

  public class RemoveFocusListenerFromPinFieldCommand extends ViewCommand<IPinView> {
    RemoveFocusListenerFromPinFieldCommand() {
      super("removeFocusListenerFromPinField", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.removeFocusListenerFromPinField();
    }
  }

  public class SetVisibilityForInfoMessageCommand extends ViewCommand<IPinView> {
    public final int visibility;

    SetVisibilityForInfoMessageCommand(int visibility) {
      super("setVisibilityForInfoMessage", OneExecutionStateStrategy.class);
      this.visibility = visibility;
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.setVisibilityForInfoMessage(visibility);
    }
  }

  /**
   * The Intent is stored as given and handed to the view unchanged when the command is applied.
   */
  public class ShowActivityCommand extends ViewCommand<IPinView> {
    public final Intent intent;

    ShowActivityCommand(Intent intent) {
      super("showActivity", OneExecutionStateStrategy.class);
      this.intent = intent;
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.showActivity(intent);
    }
  }

  public class ShowFragmentCommand extends ViewCommand<IPinView> {
    public final Fragment fragment;

    ShowFragmentCommand(Fragment fragment) {
      super("showFragment", OneExecutionStateStrategy.class);
      this.fragment = fragment;
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.showFragment(fragment);
    }
  }

  public class ShowToastCommand extends ViewCommand<IPinView> {
    public final int messageId;

    ShowToastCommand(int messageId) {
      super("showToast", OneExecutionStateStrategy.class);
      this.messageId = messageId;
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.showToast(messageId);
    }
  }

  /**
   * This holds the text for the String overload of showToast, while ShowToastCommand holds the int
   * variant.
   */
  public class ShowToast1Command extends ViewCommand<IPinView> {
    public final String text;

    ShowToast1Command(String text) {
      super("showToast", OneExecutionStateStrategy.class);
      this.text = text;
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.showToast(text);
    }
  }

  /**
   * This is the only command with two fields; apply passes both back in their original order.
   */
  public class ShowActivityForResultCommand extends ViewCommand<IPinView> {
    public final Intent intent;

    public final int requestCode;

    ShowActivityForResultCommand(Intent intent, int requestCode) {
      super("showActivityForResult", OneExecutionStateStrategy.class);
      this.intent = intent;
      this.requestCode = requestCode;
    }

    @Override
    public void apply(IPinView mvpView) {
      mvpView.showActivityForResult(intent, requestCode);
    }
  }
}
