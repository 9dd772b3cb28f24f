/*
 * After the base session has authenticated, reads the device serial number with GetDeviceSN. It
 * decodes the number with the platform default charset and hands it to the listener as DeviceInfo.
 */
package by.teltavik.sunyard.vi218.sdk;

import by.teltavik.sunyard.vi218.sdk.api.GetDeviceSN;
import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.mpos.DeviceInfo;
import by.teltavik.transfer.mpos.IPOSListener;

/**
    Получаем информацию об устройстве
 */
public class InfoController extends Controller {
    public InfoController(ITransferController transfer, IPOSListener listener) {
        super(transfer, listener);
    }

    @Override
    protected void transfer(long delay) throws Exception {
        byte[] result = execute(new GetDeviceSN(), delay, "get device SN");

        DeviceInfo info = new DeviceInfo(new String(result));

        listener.onInfo(info);
    }
}
