/*
 * After the base session authenticates, sends a prepared list of script commands, each with a
 * 40-second reply wait, and reports progress as it goes. setScript must supply a non-empty list
 * before the thread reaches transfer().
 */
package by.teltavik.sunyard.vi218.sdk;

import by.teltavik.sunyard.vi218.sdk.api.ScriptCommand;
import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.mpos.IPOSListener;

import java.util.LinkedList;

/**
Отсылка скрипта на устройство
 */


public class ScriptController extends Controller {
    private LinkedList<byte[]> scriptList;

    public ScriptController(ITransferController transfer, IPOSListener listener) {
        super(transfer, listener);
    }

    public void setScript(LinkedList<byte[]> script) {
        if ((script != null) && (script.isEmpty() == false)) {
            scriptList = script;
        } else
            throw new IllegalArgumentException("Incorrect recovery script");
    }

    @Override
    protected void transfer(long delay) throws Exception {
        float progress = 0;
        // Progress is split into n+3 equal shares, and the first three are reported at once; for 7
        // commands each share is 10 percent and the first report is 30.
        float size = 100f/((float)(scriptList.size() + 3));

        progress += 3*size;

        listener.onProgress(false, progress);

        int i = 0;

        for(byte[] command:scriptList) {
            execute(new ScriptCommand(command), 40 * 1000, "script command ... id - " + i);

            progress += size;
            listener.onProgress(false, progress);

            i++;
        }

        listener.onProgress(true, 100f);
        listener.onConfig("done");
    }
}
