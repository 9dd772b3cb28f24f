/*
 * Keeps at most one TaxController and routes all traffic through it. execute installs and starts
 * the controller, onRead hands each received buffer to its handle method, and the controller's
 * callbacks come back through this object to the ITaxListener. onResult, stop, onFailConnect and
 * onDisable clear the field, and until it is cleared a second execute is refused.
 */
package by.teltavik.beltax.sdk;

import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.mpos.Device;
import by.teltavik.transfer.mpos.IDeviceController;
import by.teltavik.utils.L;

/**
 * The taxi meter: runs one TaxController at a time, hands it the bytes read, passes the meter's
 * requests to the ITaxListener and the app's results back to the meter.
 */
public class TaxDevice extends Device implements ITaxControllerListener {
    /**
     * Each use first reads this into a local copy, so a clear on another thread between the null
     * check and the call cannot cause a NullPointerException.
     */
    private volatile TaxController controller = null;

    public TaxDevice(ITransferController transfer, ITaxListener listener) {
        super(transfer, listener);
    }

    /**
     * The cast relies on the ITaxListener given to the constructor being the listener field.
     */
    private ITaxListener taxListener() {
        return (ITaxListener) listener;
    }

    @Override
    public void execute(IDeviceController controller) {
        if (this.controller == null) {
            // Throws ClassCastException for a controller that is not a TaxController; the cast
            // fails before the assignment, so the field stays null.
            this.controller = (TaxController) controller;
            this.controller.start(transfer, this);
        } else {
            listener.onMessageLogged("Fail start taxi controller, a controller is already started");
        }
    }

    public void payConfirm(boolean approve, String srvTraceId, String check) {
        TaxController c = controller;
        if (c != null) {
            c.payConfirm(approve, srvTraceId, check);
        } else {
            L.e("Taxi controller is null, " + L.trace());
        }
    }

    public void checkCopyConfirm(boolean approve, String check) {
        TaxController c = controller;
        if (c != null) {
            c.checkCopyConfirm(approve, check);
        } else {
            L.e("Taxi controller is null, " + L.trace());
        }
    }

    /**
     * Clears the field before interrupting, so reads that arrive meanwhile find no controller.
     */
    private void interruptController() {
        TaxController c = controller;
        controller = null;
        if (c != null) {
            c.interrupt();
        }
    }

    @Override
    public void stop() {
        super.stop();
        interruptController();
    }

    @Override
    public void onFailConnect(String error) {
        super.onFailConnect(error);
        interruptController();
    }

    @Override
    public void onDisable(boolean hard) {
        super.onDisable(hard);
        interruptController();
    }

    @Override
    public void onRead(byte[] buffer) {
        super.onRead(buffer);
        TaxController c = controller;
        if (c != null && buffer != null) {
            c.handle(buffer);
        } else {
            L.e("Taxi controller is null");
        }
    }

    //------ listener controller impl
    @Override
    public void onResult(boolean approve) {
        // Cleared before the listener runs, so the listener can start the next exchange from
        // inside onTaxConfirm.
        controller = null;
        taxListener().onTaxConfirm(approve);
    }

    @Override
    public void onTaxPay(String amount, String cur) {
        taxListener().onTaxPay(amount, cur);
    }

    @Override
    public void onTaxRefund(String amount, String cur) {
        taxListener().onTaxRefund(amount, cur);
    }

    @Override
    public void onTaxReversalLast(String amount, String cur) {
        taxListener().onTaxReversalLast(amount, cur);
    }

    @Override
    public void onTaxReversal(String amount, String cur, String checkNumber) {
        taxListener().onTaxReversal(amount, cur, checkNumber);
    }

    @Override
    public void onTaxCheckCopy(String checkNumber) {
        taxListener().onTaxCheckCopy(checkNumber);
    }
}
