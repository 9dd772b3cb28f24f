/*
 * Runs a card reader by keeping a single active Controller: each request (pay, config, confirm,
 * info, key, firmware, recovery script) terminates and drops any current controller, builds a new
 * one, sets it up and starts it. Bytes arriving through onRead go to whichever controller is
 * current, while a connection failure or disable terminates it. An IllegalArgumentException during
 * setup is logged, and the new controller is not started. In every method except confirm, that
 * exception is also reported through listener.onFail.
 */
package by.teltavik.sunyard.vi218.sdk;

import by.teltavik.sunyard.vi218.sdk.api.model.Vi218ConfigEviroment;
import by.teltavik.sunyard.vi218.sdk.api.model.Vi218SwipeData;
import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.mpos.ConfigEnviroment;
import by.teltavik.transfer.mpos.ConfirmEnviroment;
import by.teltavik.transfer.mpos.IDeviceController;
import by.teltavik.transfer.mpos.IICData;
import by.teltavik.transfer.mpos.IPOSListener;
import by.teltavik.transfer.mpos.KeyEnviroment;
import by.teltavik.transfer.mpos.POSReader;
import by.teltavik.transfer.mpos.PayEnviroment;
import by.teltavik.transfer.mpos.PrintEnviroment;
import by.teltavik.utils.L;

import java.util.LinkedList;

public class Vi218Reader extends POSReader {
    /**
     * Volatile so a controller installed by one thread is seen by a thread calling onRead.
     */
    private volatile Controller controller = null;
    /**
     * Compared with "Vi218Cless" in config, so it must be set through setReaderType before config
     * is called.
     */
    private String readerType = null;
    public Vi218Reader(ITransferController trasfer, IPOSListener listener) {
        super(trasfer, listener);
    }
    public void setReaderType(String readerType){
        this.readerType = readerType;
    }
    /**
     * Script content is checked by setScript, and a rejected script stops before start.
     */
    public void loadRecoveryScript(LinkedList<byte[]> script){
        // The old controller is terminated first so it stops before a new one receives frames.
        if(controller != null){
            controller.terminate();
            controller = null;
        }
        controller = new ScriptController(transfer, listener);
        try{
            ((ScriptController)controller).setScript(script);
        }catch (IllegalArgumentException e){
            L.e(e);
            listener.onFail(e.getMessage(), false);
            return;
        }
        controller.start();
    }
    public void loadFirmware(byte[] firmware){
        if(controller != null){
            controller.terminate();
            controller = null;
        }
        controller = new FirmwareController(transfer, listener);
        try{
            ((FirmwareController)controller).setFirmware(firmware);
        }catch (IllegalArgumentException e){
            L.e(e);
            listener.onFail(e.getMessage(), false);
            return;
        }
        controller.start();
    }

    @Override
    @Deprecated
    public void execute(IDeviceController controller) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onRead(byte[] data) {
        super.onRead(data);
        // Reading the field once means the null check and the call use the same controller, even
        // if another thread replaces the field meanwhile.
        Controller current = controller;
        if(current != null)
            current.handleFrame(data);
        else L.e("Controller is null");
    }

    @Override
    public void onFailConnect(String mess) {
        super.onFailConnect(mess);
        // A connection failure ends the current exchange, so later frames are logged as having no
        // controller.
        if(controller != null) {
            controller.terminate();
            controller = null;
        }
    }

    @Override
    public void onDisable(boolean lite) {
        super.onDisable(lite);
        if(controller != null){
            controller.terminate();
            controller = null;
        }
    }

    @Override
    public void pay(PayEnviroment env) {
        if(controller != null){
            controller.terminate();
            controller = null;
        }
        controller =  PayEnviroment.Type.BALANCE.equals(env.getType()) ? new BalanceController(transfer, listener) :
                new PayController(transfer, listener);
        try {
            controller.init(env);
        } catch (IllegalArgumentException e){
            L.e(e);
            listener.onFail(e.getMessage(), false);
            return;
        }
        controller.start();
    }

    @Override
    public void config(ConfigEnviroment env) {
        // A wrong env type throws before the current controller is touched, so a running exchange
        // is left alone.
        if(!(env instanceof Vi218ConfigEviroment)){
            throw new IllegalArgumentException("Env hasn't " + Vi218ConfigEviroment.class.getSimpleName());
        }
        Vi218ConfigEviroment configEviroment = (Vi218ConfigEviroment)env;

        if(controller != null){
            controller.terminate();
            controller = null;
        }
        controller = new ConfigController(transfer, listener);
        try{
            ((ConfigController)controller).setAids(configEviroment.getAids());
            ((ConfigController)controller).setCapks(configEviroment.getCapks());
            ((ConfigController)controller).setCurrencyCode(configEviroment.getCurrencyCode());
            ((ConfigController)controller).setCountryCode(configEviroment.getCountryCode());
            // Common EMV settings are sent only for the "Vi218Cless" reader type.
            if(readerType.equals("Vi218Cless"))
                ((ConfigController)controller).setCommonEmv(configEviroment.getCommonConfig());
        }catch (IllegalArgumentException e){
            L.e(e);
            listener.onFail(e.getMessage(), false);
            return;
        }
        controller.start();
    }

    @Override
    public void confirm(ConfirmEnviroment env) {
        // Swipe data is confirmed at once without a device exchange.
        if(env.getCd() instanceof Vi218SwipeData){
            listener.onConfirm();
        }else if(env.getCd() instanceof IICData && ((IICData)env.getCd()).isContactless()){
            if(env.isApproved())
                listener.onConfirm();
            else
                listener.onFail(" GDV Cless pay", true);
        }else {
            if (controller != null) {
                controller.terminate();
                controller = null;
            }
            // Other card data needs a device exchange; here a rejected env is only logged, and the
            // listener is not told.
            controller = new ConfirmController(transfer, listener);
            try {
                ((ConfirmController) controller).confirm(env);
            } catch (IllegalArgumentException e) {
                L.e(e);
                return;
            }
            controller.start();
        }
    }

    @Override
    public void info() {
        if(controller != null) {
            controller.terminate();
            controller = null;
        }
        // No input to check, so the controller starts at once.
        controller = new InfoController(transfer, listener);
        controller.start();
    }

    @Override
    public void print(PrintEnviroment env) {
        // No device exchange happens and the listener receives no callback.
        L.w("Unimplemented method for this type off reader");
    }

    @Override
    public void key(KeyEnviroment env) {
        if(controller != null){
            controller.terminate();
            controller = null;
        }
        controller = new KeyController(transfer, listener);
        try{
            ((KeyController)controller).confirm(env);
        }catch (IllegalArgumentException e){
            L.e(e);
            listener.onFail(e.getMessage(), false);
            return;
        }
        controller.start();
    }

}
