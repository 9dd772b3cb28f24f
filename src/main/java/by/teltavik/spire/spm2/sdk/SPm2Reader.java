/*
 * Drives a card reader over a transfer link by running one command controller at a time and
 * chaining the commands from the controller callbacks. Bytes from onRead go to the active
 * controller, whose thread reports a single result to onResult; onResult clears the active slot
 * and then starts the next step. A payment runs TransactionModeInitialisation, then StartProcess,
 * then StandBy. A configuration downloads each file from the config environment and then restarts
 * the device or disconnects. The fields env, configEnv, confirmEnv and transitFailMsg carry state
 * between these steps.
 */
package by.teltavik.spire.spm2.sdk;

import by.teltavik.spire.spm2.sdk.api.Control;
import by.teltavik.spire.spm2.sdk.api.FileDownload;
import by.teltavik.spire.spm2.sdk.api.GetInformation;
import by.teltavik.spire.spm2.sdk.api.Restart;
import by.teltavik.spire.spm2.sdk.api.SPm2Controller;
import by.teltavik.spire.spm2.sdk.api.StandBy;
import by.teltavik.spire.spm2.sdk.api.StartProcess;
import by.teltavik.spire.spm2.sdk.api.TransactionModeInitialisation;
import by.teltavik.spire.spm2.sdk.api.config.ConfigConvertor;
import by.teltavik.spire.spm2.sdk.api.model.SPm2CardData;
import by.teltavik.spire.spm2.sdk.api.model.SPm2CommandResult;
import by.teltavik.spire.spm2.sdk.api.model.SPm2ConfigEviroment;
import by.teltavik.spire.spm2.sdk.api.model.SPm2DeviceInfo;
import by.teltavik.spire.spm2.sdk.api.model.SPm2PANData;
import by.teltavik.spire.spm2.sdk.api.model.SPm2PayEnviroment;
import by.teltavik.spire.spm2.sdk.api.values.TerminateResponseValue;
import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.mpos.ConfigEnviroment;
import by.teltavik.transfer.mpos.ConfirmEnviroment;
import by.teltavik.transfer.mpos.IDeviceController;
import by.teltavik.transfer.mpos.IPOSListener;
import by.teltavik.transfer.mpos.KeyEnviroment;
import by.teltavik.transfer.mpos.POSReader;
import by.teltavik.transfer.mpos.PayEnviroment;
import by.teltavik.transfer.mpos.PrintEnviroment;
import by.teltavik.utils.L;

@SuppressWarnings({"unused", "deprecation"})
public class SPm2Reader extends POSReader implements ISPm2ControllerListener {
    // The one active controller, or null when idle. It is volatile because caller threads write it
    // and the controller thread also writes it through onResult, and both read it.
    private volatile SPm2Controller controller = null;
    // Failure text held back until StandBy finishes, so a failed StartProcess is reported only
    // after the reader has been returned to standby.
    private String transitFailMsg = null;
    private SPm2PayEnviroment env;
    private SPm2ConfigEviroment configEnv;
    // Confirmation passed in during StartProcess. While it is non-null the host is waiting for an
    // outcome, which is why onFail then gets true as its second argument.
    private ConfirmEnviroment confirmEnv;

    public SPm2Reader(ITransferController transfer, IPOSListener listener) {
        super(transfer, listener);
    }

    @Override
    public void execute(IDeviceController controller) {
        // Only one controller may run at a time. A second one is refused through onFail and never
        // started, and the running one is left untouched.
        if (this.controller == null) {
            this.controller = (SPm2Controller) controller;
            // Passing this reader as the listener routes the controller's callbacks, including
            // onResult, back into this class on the controller's own thread.
            this.controller.start(transfer, this);
        } else {
            listener.onFail("Fail start controller " + ((SPm2Controller) controller).getTextName()
                    + "\ncontroller " + this.controller.getTextName()
                    + " is already started!", false);
        }
    }

    @Override
    public void onFailConnect(String error) {
        super.onFailConnect(error);
        // Stops the running controller and frees the slot so a later command can start. Unlike
        // onDisable and stop, this path only logs and does not call onFail.
        if (controller != null) {
            controller.interrupt();
            listener.onMessageLogged("Fail connect controller " + controller.getTextName()
                    + " is interrupted, without listner action");
            controller = null;
        }
    }

    @Override
    public void onDisable(boolean hard) {
        super.onDisable(hard);
        if (controller != null) {
            controller.interrupt();
            listener.onFail("Fail disable controller " + controller.getTextName()
                    + " is interrupted", false);
            controller = null;
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (controller != null) {
            controller.interrupt();
            listener.onFail("Fail controller " + controller.getTextName()
                    + " is stopped", false);
            controller = null;
        }
    }

    @Override
    public void onRead(byte[] buffer) {
        super.onRead(buffer);

        // Raw link bytes may hold a partial frame or several frames; the controller's handle
        // method assembles and queues them.
        if (controller != null) {
            controller.handle(buffer);
        } else {
            L.e("Controller is null");
        }
    }

    public void control() {
        execute(new Control());
    }

    @Override
    public void pay(PayEnviroment env) {
        if (!(env instanceof SPm2PayEnviroment)) {
            throw new IllegalArgumentException("Env hasn't " + SPm2PayEnviroment.class.getSimpleName());
        }
        // This is checked before any field is touched, so a refused payment leaves the running
        // step's env, confirmEnv and transitFailMsg intact.
        SPm2Controller running = controller;
        if (running != null) {
            listener.onFail("Fail start payment\ncontroller " + running.getTextName()
                    + " is already started!", false);
            return;
        }
        this.env = (SPm2PayEnviroment) env;
        // Clears leftovers from an earlier transaction, so the new one starts with no pending
        // confirmation and no stored failure.
        confirmEnv = null;
        transitFailMsg = null;
        execute(new TransactionModeInitialisation(this.env));
    }

    @Override
    public void key(KeyEnviroment env) {
        throw new UnsupportedOperationException("Unimplemented method");
    }

    @Override
    public void config(ConfigEnviroment env) {
        if (!(env instanceof SPm2ConfigEviroment)) {
            throw new IllegalArgumentException("Env hasn't " + SPm2ConfigEviroment.class.getSimpleName());
        }
        SPm2Controller running = controller;
        if (running != null) {
            listener.onFail("Fail start config\ncontroller " + running.getTextName()
                    + " is already started!", false);
            return;
        }
        transitFailMsg = null;
        configEnv = (SPm2ConfigEviroment) env;

        // If the environment yields no file at all, the listener gets onConfig with a not-found
        // message and no controller starts.
        if (!loadNextConfigFile()) {
            listener.onConfig("EMV config not found data for loading");
        }
    }

    // Starts a FileDownload for the next file from configEnv and returns true, or returns false
    // once configEnv.next() gives null. onResult calls it again after each successful download.
    private boolean loadNextConfigFile() {
        ConfigConvertor convertor = configEnv.next();
        if (convertor != null) {
            listener.onMessageLogged(convertor.getFileName() + ": loading ...");
            execute(FileDownload.getInstance(convertor.getFileName(), convertor.getInputStream()));
            return true;
        }
        return false;
    }

    @Override
    public void confirm(ConfirmEnviroment confirmEnv) {
        L.d("confirm EPOS, approved: "+confirmEnv.isApproved());
        // PAN-only data is confirmed at once without the reader. Any other confirmation must reach
        // an active StartProcess, which then carries it forward.
        if (confirmEnv.getCd()instanceof SPm2PANData) {
            listener.onConfirm();
        } else if (controller instanceof StartProcess) {
            this.confirmEnv = confirmEnv;
            ((StartProcess) controller).confirm(confirmEnv, transfer, this);

        } else {
            listener.onFail(controller == null ? "empty controller" : "wrong controller logic, active controller " + controller.getTextName(), false);
        }
    }

    @Override
    public void info() {
        execute(new GetInformation());
    }

    @Override
    public void print(PrintEnviroment env) {
        L.w("Unimplemented method for this type off reader");
    }

    //------ listener controller impl
    @Override
    public void onResult(SPm2CommandResult result) {
        // A result can arrive after stop, onDisable or onFailConnect has already cleared the slot;
        // it is then dropped and a stack trace is logged.
        if (controller == null) {
            L.e("Controller is null\n" + L.traces());
            return;
        }
        SPm2Controller c = this.controller;
        // The slot is cleared before any next step is chosen, because execute refuses to start
        // while this field is set.
        this.controller = null;
        if (!result.isSuccess()) { //Fail logic
            // Single-mode commands and transaction steps other than StandBy and Restart are
            // handled in this branch. A failure of a non-single StandBy or Restart is only logged
            // and then falls through to the success branch below, so it still completes the
            // transaction or the restart.
            if (c.isSingleMode() || (!(c instanceof StandBy) && !(c instanceof Restart))) {
                // Every failure except a non-single StartProcess ends here. For example, a failed
                // TransactionModeInitialisation gives onFail with the generic message, or with the
                // stored transit message if one is pending.
                if (c.isSingleMode() || !(c instanceof StartProcess)) {
                    String msg = transitFailMsg != null ? transitFailMsg
                            : "Fail controller " + c.getTextName();
                    listener.onFail(msg, confirmEnv != null);
                    transitFailMsg = null;
                    confirmEnv = null;
                    return;
                }
                // A failed StartProcess is not reported yet. The message is stored and StandBy
                // runs first, and StandBy's success branch then reports it.
                transitFailMsg = "Fail controller " + c.getTextName();
                onLog("Transit message: " + transitFailMsg);
                // With contactless data and a confirmation that asks for auto restart, the
                // transaction starts again with the same env instead of going to standby.
                if (((StartProcess) c).isHasContactlessData() && confirmEnv != null && confirmEnv
                        .isNeedAutoRestart()) {
                    onLog("Restart transaction.");
                    execute(new StartProcess(env));
                    confirmEnv = null;
                    transitFailMsg = null;
                    return;
                }//else go to stand by
                execute(new StandBy());
                return;
            } else {
                L.w("Ignore fail controller " + c.getTextName());
            }
        }//success
        onLog("Success controller " + c.getTextName());
        // Single-mode commands end with onSingleCommand. A single-mode Restart also switches the
        // reader into restart mode.
        if (c.isSingleMode()) {
            listener.onSingleCommand();
            if (c instanceof Restart) {
                hardDisconnect();
            }
            return;
        }//only transaction logic
        // In the transaction chain, TransactionModeInitialisation leads to StartProcess,
        // StartProcess leads to StandBy, and StandBy reports the final outcome.
        if (c instanceof TransactionModeInitialisation) {
            execute(new StartProcess(env));

        } else if (c instanceof Control) {
            listener.onMessageLogged("mPOS finish: control has been completed");

        } else if (c instanceof GetInformation) {
            listener.onMessageLogged("mPOS finish: get information has been completed");

        } else if (c instanceof FileDownload) {
            // Each downloaded file pulls in the next one. When none remain, the config environment
            // decides between a device Restart and a restart-mode disconnect.
            if (!loadNextConfigFile()) {
                listener.onConfig("Config is finished successfully");
                if (configEnv.isAutoRestart()) {
                    execute(new Restart());
                } else {
                    hardDisconnect();
                }
            }
        } else if (c instanceof StartProcess) {
            execute(new StandBy());

        } else if (c instanceof Restart) {
            listener.onMessageLogged("mPOS finish: restart complete");
            hardDisconnect();

        } else if (c instanceof StandBy) {
            // A stored failure wins over a pending confirmation. For example, a StartProcess
            // failure with confirmEnv set gives onFail(msg, true) rather than onConfirm.
            if (transitFailMsg != null) {
                listener.onFail(transitFailMsg, confirmEnv != null);
            } else if (confirmEnv != null) {
                listener.onConfirm();
            }
            transitFailMsg = null;
            confirmEnv = null;
            listener.onMessageLogged("mPOS finish: transaction has been completed");
        }
    }

    private void hardDisconnect() {
        setRestartMode(true);
    }

    @Override
    public void onCard(SPm2CardData data) {
        if (data instanceof SPm2CardData) {
            listener.onCardData(data);
        } else {
            L.e("fail card data result");
            confirm(new ConfirmEnviroment(data, false));
        }
    }

    @Override
    public void onPromptRemoveCard() {
        L.d("prompt remove card");
        listener.onRemoveCard();
    }

    @Override
    public void onTerminate(final TerminateResponseValue value) {
        L.d("terminate " + value.toString());
        // Only card removal is passed to the listener; every other terminate value is just logged.
        if (TerminateResponseValue.Card_Removed == value) {
            listener.onMessage("error_card_removed", true);
        }
    }

    @Override
    public void onLog(String log) {
        listener.onMessageLogged(log);
    }

    @Override
    public void onInfo(final SPm2DeviceInfo info) {
        listener.onInfo(info);
    }

    @Override
    public void onTimerDisconnect() {
        // Outside single mode, a timer expiry with a pending confirmation goes to onResult as a
        // failure, where a failed StandBy is only logged like any StandBy failure. With no
        // confirmation pending, the expiry is ignored. In any other state the reader disconnects.
        if (((controller instanceof StandBy) || confirmEnv != null)
                && (controller == null || !controller.isSingleMode())) {
            if (confirmEnv != null) {
                onResult(new SPm2CommandResult(false));
            } else {
                L.w("ignore timer fail");
            }
        } else {
            // The disconnect runs on a new thread, so this callback returns without waiting for
            // it.
            new Thread() {
                @Override
                public void run() {
                    transfer.disconnect("SPm2: timer A");
                }
            }.start();
        }
    }

    @Override
    public void onControl() {
        listener.onControl();
    }

    @Override
    public long getConnectedTimeOut() {
        return 15000;
    }
}
