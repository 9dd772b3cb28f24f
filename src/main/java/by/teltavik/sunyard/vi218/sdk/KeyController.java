/*
 * Sends one key update built from the Vi218KeyEviroment stored by confirm(), then calls onKey on
 * the listener. confirm() must run before the thread reaches transfer(), or env is still null
 * there. A key environment of any other type is rejected.
 */
package by.teltavik.sunyard.vi218.sdk;

import by.teltavik.sunyard.vi218.sdk.api.UpdateKey;
import by.teltavik.sunyard.vi218.sdk.api.model.Vi218KeyEviroment;
import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.mpos.IPOSListener;
import by.teltavik.transfer.mpos.KeyEnviroment;

public class KeyController extends Controller {
    private Vi218KeyEviroment env = null;

    public KeyController(ITransferController transfer, IPOSListener listener) {
        super(transfer, listener);
    }

    @Override
    protected void transfer(long delay) throws Exception {
        execute(new UpdateKey(env.getType(), env.getData()), delay, "key update");

        listener.onKey();
    }

    public synchronized void confirm(KeyEnviroment env) {
        if (env instanceof Vi218KeyEviroment) {
            this.env = (Vi218KeyEviroment) env;
        } else
            throw new IllegalArgumentException("Incorrect key env");
    }
}
