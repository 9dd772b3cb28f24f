/*
 * Runs one device session on its own thread. run() wakes the reader by asking for random data up
 * to five times, decrypts the first 16 bytes of the reply, sends them back as external
 * authentication, reports the firmware version, and then hands off to the subclass's transfer().
 * Every command goes through execute(), which sends a wrapped frame and waits on mutex until
 * handleFrame() stores a parsed reply or the timeout expires. reciveData is the only channel
 * between the thread calling handleFrame() and the session thread. terminate() sets isTerminate
 * and wakes the waiter with null, so a pending execute() ends in a timeout and the next one in
 * InterruptedException.
 */
package by.teltavik.sunyard.vi218.sdk;

import by.teltavik.sunyard.vi218.sdk.api.ExternAuth;
import by.teltavik.sunyard.vi218.sdk.api.Frame;
import by.teltavik.sunyard.vi218.sdk.api.GetRandomData;
import by.teltavik.sunyard.vi218.sdk.api.GetStatusIC;
import by.teltavik.sunyard.vi218.sdk.api.GetVersionFW;
import by.teltavik.sunyard.vi218.sdk.api.Vi218Command;
import by.teltavik.sunyard.vi218.sdk.api.model.Statuses;
import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.mpos.IDeviceController;
import by.teltavik.transfer.mpos.IPOSListener;
import by.teltavik.transfer.mpos.PayEnviroment;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeoutException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Базовый класс контроллера устройства.
 * В нем находится отправка команд устройству, ожидание ответа от устройства и прерывание ожидания по таймауту (если долго нет ответа)
 */
public abstract class Controller extends Thread implements IDeviceController {
    /**
     * Number of GetRandomData tries in run(); an error from the fifth try is rethrown, while
     * errors from earlier tries are only logged.
     */
    public static final int ATTEMPT_TO_WAKE_UP = 5;

    private static final String SELECT_PSE = "00A404000E325041592E5359532E444446303100";

    /**
     * Default card wait in seconds; PayController falls back to it when the requested wait is
     * outside 1..255.
     */
    protected final int TIME_OUT_SEC = 30;

    /**
     * Ответ от POS устройства
     */
    protected byte[] reciveData = null;

    /**
     * Блокировка на ожидание ответа от устройства или прерывания ожидания
     */
    protected Object mutex = new Object();

    /**
     * Checked by execute() before each send; it is volatile so a terminate() call from another
     * thread is seen without taking a lock.
     */
    protected volatile boolean isTerminate = false;

    /**
     * Интерфейс связи с устройством
     */
    protected ITransferController transfer;

    /**
     * Интерфейс для обратной связи и вывода исключений и прочей информации
     */
    protected IPOSListener listener;

    public Controller(ITransferController transfer, IPOSListener listener) {
        super();

        this.transfer = transfer;
        this.listener = listener;
    }

    /**
     * Stores either null or the payload that Frame.parse extracts from a raw frame. When the
     * payload has at least two bytes, the last two are passed to Statuses as status bytes and
     * logged through the listener. Any parse failure is logged and leaves reciveData null, which
     * execute() then reports as a timeout.
     */
    protected synchronized void setReciveData(byte[] reciveData) {
        try {
            if (reciveData != null) {
                this.reciveData = Frame.parse(reciveData);
            } else {
                this.reciveData = reciveData;
            }

            if (this.reciveData != null && this.reciveData.length > 1) {
                byte sw1 = this.reciveData[this.reciveData.length - 2];
                byte sw2 = this.reciveData[this.reciveData.length - 1];

                listener.onMessageLogged("response status: " + Statuses.getStatus(sw1, sw2));
            }
        } catch (Exception e) {
            L.e(e);
            this.reciveData = null;
        }
    }

    public synchronized byte[] getReciveData() {
        return reciveData;
    }

    /**
     * Stores the reply and wakes one thread waiting in execute(). Doing both under mutex keeps
     * them atomic with execute()'s null check before its wait, so a reply cannot slip in between
     * that check and the wait.
     */
    public void handleFrame(byte[] reciveData) {
        synchronized(mutex) {
            setReciveData(reciveData);
            mutex.notify();
        }
    }

    /**
     * Storing null before notify makes a waiting execute() find no data and throw
     * TimeoutException; any later execute() sees isTerminate and throws InterruptedException.
     */
    public void terminate() {
        L.d("frame processor trminate");
        isTerminate = true;

        synchronized(mutex) {
            setReciveData(null);
            mutex.notify();
        }
    }

    /**
     * Основной цикл работы с устройством.
     * Запрашиваем у устройства случайные данные (до ATTEMPT_TO_WAKE_UP попыток)
     * Расшифровываем полученные данные ключом по умолчанию и отправляем в виде внешней аутентификации на устройство
     * Запрашиваем версию прошивки устройства и передаем ее слушателю
     * Выполняем действие конкретного контроллера (transfer)
     */
    @Override
    public void run() {
        try {
            byte[] rand = null;
            // Stops as soon as a try yields a non-null reply.
            for (int attemptCounter = 0; rand == null && attemptCounter < Controller.ATTEMPT_TO_WAKE_UP; attemptCounter++) {
                try {
                    L.i("GetRandomData attempt counter = " + attemptCounter);
                    rand = execute(new GetRandomData(16), 15 * 1000, "get random");
                } catch (Exception e) {
                    // On the last try (attemptCounter 4 of 0..4) the error goes to the outer catch
                    // and ends the session through onFail.
                    if (Controller.ATTEMPT_TO_WAKE_UP == (attemptCounter + 1)) {
                        throw e;
                    } else {
                        L.e(e);
                    }
                }
            }

            // Only the first 16 bytes of the reply are decrypted; ECB without padding needs a
            // multiple of the 8-byte block, and 16 bytes is two blocks.
            byte[] tmp = new byte[16];
            System.arraycopy(rand, 0, tmp, 0, 16);

            rand = decryptMode(tmp);

            execute(new ExternAuth(rand), 15 * 1000, "external auth");

            byte[] firmware = execute(new GetVersionFW(), 15 * 1000, "get vi218 firmware version");
            // The version bytes are decoded with the platform default charset.
            listener.onFirmwareRezult(new String(firmware));

            // Subclass work runs only after authentication succeeded; 15 seconds is its
            // per-command timeout in milliseconds.
            transfer(15 * 1000);
        } catch (InterruptedException e) {
            L.e(e);
            L.d("Controller was stopped");
            listener.onFail(e.getMessage(), false);
        } catch (Exception e) {
            L.e(e);
            listener.onFail(e.getMessage(), false);
        }
    }

    /**
     * Метод обработки команд устройству и его ответов.
     * Отправляет на устройство команду, запускает блокировку и ожидание ответа или истечения выставленного на ожидание таймаута
     * @param command - команда
     * @param timeout - таймаут ожидания ответа в мс
     * @param message - описание команды, для лога
     * @return обработанный командой ответ устройства
     * @throws Exception при таймауте, прерывании или ошибке обработки ответа
     */
    protected byte[] execute(Vi218Command command, long timeout, String message) throws Exception {
        byte[] result;

        // The send-and-wait is repeated while the command leaves isRepitCommand set after handling
        // a reply, so a command can ask for further rounds.
        do {
            listener.onMessageLogged("command: " + command.getClass().getSimpleName());
            L.i("<< " + message + "\n" + B.bytesToHex(command.getData()));

            if (isTerminate) {
                L.e("execute " + command.getClass().getSimpleName() + " terminate");
                throw new InterruptedException();
            }

            // The buffer is cleared before sending. A reply stored before the lock is taken is
            // then seen by the null check, and the wait is skipped.
            setReciveData(null);
            transfer.send(Frame.wrap(command.getData()), command.getClass().getSimpleName());

            byte[] data;
            synchronized (mutex) {
                if (getReciveData() == null) {
                    // wait returns on notify, on timeout or spuriously; the null check below turns
                    // a missing reply into TimeoutException.
                    mutex.wait(timeout);
                }

                data = getReciveData();
            }

            if (data != null) {
                // onHandle turns the raw payload into the result and may throw; its exception goes
                // to the caller.
                result = command.onHandle(data);
            } else {
                throw new TimeoutException("execute " + command.getClass().getSimpleName() + " timeout");
            }
        }
        while (command.isRepitCommand);

        L.i(">> " + ((result != null) ? B.bytesToHex(result) : result));

        return result;
    }

    /**
     * In this variant the buffer is cleared under mutex after sending, and the thread waits until
     * notified or until the timeout. With isWaitReplay false it returns null right after that wait
     * without reading a reply, as FirmwareController does for its last block.
     */
    protected byte[] execute(Vi218Command command, long timeout, String message, boolean isWaitReplay) throws Exception {
        byte[] result;

        do {
            listener.onMessageLogged("command: " + command.getClass().getSimpleName());
            L.i("<< " + message + "\n" + B.bytesToHex(command.getData()));

            if (isTerminate) {
                L.e("execute " + command.getClass().getSimpleName() + " terminate");
                throw new InterruptedException();
            }

            transfer.send(Frame.wrap(command.getData()), command.getClass().getSimpleName());

            byte[] data;
            synchronized (mutex) {
                setReciveData(null);
                mutex.wait(timeout);

                if (!isWaitReplay) return null;

                data = getReciveData();
            }

            if (data != null) {
                result = command.onHandle(data);
            } else {
                throw new TimeoutException("execute " + command.getClass().getSimpleName() + " timeout");
            }
        }
        while (command.isRepitCommand);

        L.i(">> " + ((result != null) ? B.bytesToHex(result) : result));

        return result;
    }

    /**
     * Takes the low four bits of each byte as one decimal digit, then prints the resulting number
     * in hexadecimal. For bytes 0x31 0x32 it computes 12 and returns "c". Null input gives null.
     */
    protected String convertSN(byte[] array) {
        if (array != null) {
            long tmp = 0;

            for (int i = 0; i < array.length; i++) {
                long a = (array[i] & 0x0f);
                tmp = tmp * 10 + a;
            }

            return String.format("%x", tmp);
        }

        return null;
    }

    /**
     * Decrypts data with DESede in ECB mode without padding, using a fixed 16-byte key of 0xFF
     * bytes. The data length must be a multiple of 8, or doFinal throws IllegalBlockSizeException.
     */
    public static byte[] decryptMode(byte[] data) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] keyAuth = new byte[16];
        for (int i = 0; i < keyAuth.length; i++) {
            keyAuth[i] = (byte) 0xFF;
        }

        SecretKeySpec desECBKeySpecS = new SecretKeySpec(keyAuth, "DESede");

        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, desECBKeySpecS);
        return cipher.doFinal(data);
    }

    /**
     * Returns true when GetStatusIC fails for any reason and false when it succeeds; the reply
     * content is not inspected.
     */
    @Deprecated
    protected boolean isOldFirmWare(long timeout) {
        try {
            execute(new GetStatusIC(), timeout, "get status IC, check FW");

            return false;
        } catch (Exception e) {
            L.e(e.toString());
            return true;
        }
    }

    /**
     * Same pattern with GetVersionFW: true on failure, false on success, and the version bytes are
     * discarded.
     */
    protected boolean getDevFirmWareVersion(long timeout) {
        try {
            execute(new GetVersionFW(), timeout, "get device FW version");

            return false;
        } catch (Exception e) {
            L.e(e.toString());
            return true;
        }
    }

    /**
     * True when the first reply byte is 0x01. Any exception, including one from an empty reply, is
     * logged and also yields true.
     */
    protected boolean isChipCardInserted(long timeout) throws Exception {
        try {
            byte[] data = execute(new GetStatusIC(), timeout, "get status IC");

            return (data[0] == 0x01);
        } catch (Exception e) {
            L.e(e.toString());
            return true;
        }
    }

    /**
     * PayController overrides this to take its payment settings; in the base class it throws
     * UnsupportedOperationException.
     */
    public synchronized void init(PayEnviroment enviroment) {
        throw new UnsupportedOperationException(L.trace());
    }

    /**
     * Subclass work that run() calls after authentication; timeout is the per-command wait in
     * milliseconds.
     */
    protected abstract void transfer(long timeout) throws Exception;
}
