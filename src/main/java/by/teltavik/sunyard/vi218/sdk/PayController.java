/*
 * Performs one card read for a payment. init() validates and stores the amount, type, reader
 * permissions, card rules and card wait time; transfer() then runs rounds until Attempt reports no
 * further attempt. Each round sends DebitForPurchase step 1 with a field of hex timeout,
 * zero-padded amount, local timestamp and six zeros, then branches on the card kind in the reply.
 * A magnetic stripe goes through card-range rules, a use-chip prompt and optional PIN entry; chip
 * and contactless go through DebitForPurchase step 2. Results, failures and timers are reported
 * through the listener.
 */
package by.teltavik.sunyard.vi218.sdk;

import by.teltavik.sunyard.vi218.sdk.api.DebitForPurchase;
import by.teltavik.sunyard.vi218.sdk.api.DisplayMessage;
import by.teltavik.sunyard.vi218.sdk.api.GetPIN;
import by.teltavik.sunyard.vi218.sdk.api.model.Attempt;
import by.teltavik.sunyard.vi218.sdk.api.model.ICException;
import by.teltavik.sunyard.vi218.sdk.api.model.SwipeException;
import by.teltavik.sunyard.vi218.sdk.api.model.Vi218ICData;
import by.teltavik.sunyard.vi218.sdk.api.model.Vi218SwipeData;
import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.mpos.CardPermission;
import by.teltavik.transfer.mpos.CardRangeValidatorResult;
import by.teltavik.transfer.mpos.IPOSListener;
import by.teltavik.transfer.mpos.POSPermission;
import by.teltavik.transfer.mpos.PayEnviroment;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Оплата устройством
 */

public class PayController extends Controller {

    // Сумма платежа (12 цифр с ведущими нулями)
    private String amount;

    // Разрешенные режимы ридера
    private POSPermission permission;

    // Тип транзакции
    private PayEnviroment.Type type;

    // Правила использования карт
    private List<CardPermission> cardPermissions = null;

    // время ожидания карты
    private int waitCardTimeOut = -1; // sec

    // типа кнопка для понимания нажал пользователь отмену или продолжить при ошибке при чтении EMV с карты
    private AtomicInteger userAllowContinue = new AtomicInteger(0);

    public PayController(ITransferController transfer, IPOSListener listener) {
        super(transfer, listener);
    }

    @Override
    protected void transfer(long delay) throws Exception {
        // Время ожидания карты
        int timeout = waitCardTimeOut;
        // Card wait in seconds as two uppercase hex digits; after init() it lies in 1..255, so 30
        // becomes "1E".
        String t = String.format("%02x", timeout);
        t = t.toUpperCase();

        L.d("transaction ammount = " + amount);

        // Local date and time as twelve digits in yyMMddHHmmss form.
        String token = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date());

        PayEnviroment.Type.PAY.equals(type);

        // таймаут (hex) + сумма + дата/время + 000000
        String f1 = t + amount + token + "000000";

            // Attempt is told which reader modes are allowed; it supplies the mode of each round
            // and decides whether another round follows.
            Attempt attempt = new Attempt(permission.isChipAllow(), permission.isContactlessAllow());

            while (attempt.hasNext()) {
                L.d(attempt.toString());

                // The mode for this round comes from Attempt and is reused for step 2 and for the
                // swipe data.
                byte mode = attempt.getEncryptedMode();

                byte[] status = null;

                try {
                    listener.onStartTimer(timeout, "mpos_wait_card");

                    // The timeout is converted to milliseconds. For a 30-second wait and amount
                    // "1500" the field is 1E + 000000001500 + timestamp + 000000, which is 32 hex
                    // digits or 16 bytes.
                    status = execute(new DebitForPurchase(mode, 0, B.hexToBytes(f1)), (timeout * 1000), "step1");
                } catch (SwipeException e) {
                    // A SwipeException is recorded in Attempt as a stripe event and a new round
                    // starts without any card checks.
                    listener.onCancelTimer();
                    attempt.swipe();
                    continue;
                } catch (ICException e) {
                    // An ICException ends the round through fatalFail; the loop then asks Attempt
                    // whether to go on.
                    attempt.fatalFail(e.getMessage(), listener);
                    continue;
                }

                listener.onCancelTimer();

                if (status != null) {
                    // 00h:Magnetic Stripe Card
                    // 01h:Contact Chip Card
                    // 02h:Contactless Chip

                    // Если карта с полосой
                    if (status[0] == 0) {
                        attempt.swipe();

                        // The swipe data carries the mode and whether this stripe read is a
                        // fallback after chip errors.
                        Vi218SwipeData swipe = new Vi218SwipeData(mode, attempt.isFallBack());
                        swipe.parseTracks(status);

                        // Validate CardBIN RANGE
                        CardRangeValidatorResult cardPermissionRez = CardRangeValidatorResult.instance(cardPermissions, swipe.getPanStartSix());

                        // Полоса допустима, если карта в диапазоне, полоса не запрещена
                        // и это не переключение на полосу из-за ошибок чипа
                        if (!cardPermissionRez.isInRange() || cardPermissionRez.isDeprecateMagStripe() || attempt.isFallBack()) {
                            // Запрет по правилам использования карты
                            if (cardPermissionRez.isInRange() &&
                                    (
                                            (cardPermissionRez.isDeprecateMagStripe() && !attempt.isFallBack() && (
                                                    !permission.isChipAllow() ||
                                                            cardPermissionRez.isDeprecateChip() && cardPermissionRez.isDeprecateContactless() ))
                                            || (cardPermissionRez.isDeprecateFallback() && attempt.isFallBack())
                                    )) {
                                // отменяем транзакцию из-за запрета использования карты
                                attempt.fatalFail("transaction refused by card permission", listener);
                                // Refusal applies only to a card inside a configured range. For a
                                // normal swipe, stripe is refused when it is forbidden and either
                                // chip reading is not permitted or the card forbids both chip and
                                // contactless. For a fallback swipe, it is refused when fallback
                                // is forbidden.
                                continue;

                            } else if (!attempt.isFallBack()) {
                                // Просим использовать чип
                                if (swipe.isHasIC() && (attempt.isChipAllow() || attempt.isContactlessAllow())) {
                                    // нужно выбрать чип
                                    execute(new DisplayMessage(DisplayMessage.LineNo.Line_3, "PLEASE, USE CHIP".getBytes()), (timeout * 1000), "display message");

                                    // One-second pause after the prompt before the failure is
                                    // reported and the next round begins.
                                    Thread.sleep(1000);

                                    // Reached only for a non-fallback swipe whose stripe data
                                    // reports a chip while chip or contactless is still allowed.
                                    // Other non-refused swipes fall through to PIN handling.
                                    attempt.failNeedUseChip("Please, use chip, try again", listener);

                                    continue;
                                }
                            }
                        } else {
                            L.d("card permission allow swipe");
                        }

                        // Если не Реверс
                        // Разрешено считывание PIN при считывании с полосы
                        // MagStripe by PIN possible
                        if (!PayEnviroment.Type.REVERSAL.equals(type) && permission.isPinForStripeAllow()
                                && (!cardPermissionRez.isInRange() || !cardPermissionRez.isAllowMagStripeWithoutPIN())) {
                            // Запрашиваем PIN
                            byte[] pinLocal = null;

                            // PIN is asked for when the transaction is not a reversal, the reader
                            // permits PIN for stripe, and the card is either outside every range
                            // or its range does not allow stripe without PIN.
                            try {
                                listener.onStartTimer(timeout, "mpos_wait_pin");

                                pinLocal = execute(new GetPIN(true), (timeout * 1000), "get PIN for swipe");
                            } catch (Exception e) {
                                // Any failure, a timeout included, leaves pinLocal null, which is
                                // handled below as a fatal failure.
                                L.e(e);
                            }

                            listener.onCancelTimer();

                            if (pinLocal != null) {
                                swipe.setPin(pinLocal);
                            } else {
                                attempt.fatalFail("Incorrect PIN (is null)", listener);
                                // Returns from transfer() rather than continuing, so no further
                                // round follows this failure, whatever Attempt would allow.
                                return;
                            }
                        }

                        // A successful stripe read is reported; attempt.hasNext() then decides
                        // whether the session ends.
                        attempt.success(swipe, listener);

                    } else if ((status[0] == 1) || (status[0] == 2)) {
                        // Если карта чип или бесконтактная

                        if (status[0] == 0x01) {
                            // 0x01 is contact chip; any other value reaching this branch is 0x02,
                            // contactless.
                            attempt.chip();
                        } else {
                            attempt.contactless();
                        }

                        //EMV not process
                        if (status[1] == 0x01) {
                            // Для бесконтактной карты выводим сообщение об ошибке и переходим к следующей попытке
                            if (status[0] == 0x02) {
                                // status[1] equal to 0x01 means EMV processing did not run.
                                // Contactless shows a message and gets a plain fail that may allow
                                // another round, while contact chip fails fatally.
                                execute(new DisplayMessage(DisplayMessage.LineNo.Line_3, "CONTACTLESS ERROR".getBytes()), (timeout * 1000), "display message");

                                Thread.sleep(500);

                                attempt.fail("transaction refused", listener);
                                continue;

                            } else {
                                attempt.fatalFail("transaction refused", listener);
                                continue;
                            }
                        } else {
                            // Второй шаг обработки карты
                            byte[] step2 = null;

                            // Step 2 sends no data; the step-1 reply and this reply together form
                            // the chip result.
                            step2 = execute(new DebitForPurchase(mode, 1, null), (timeout * 1000), "step2");

                            attempt.success(new Vi218ICData(mode, status, step2), listener);
                            continue;
                        }

                    } else {
                        // Any other first byte ends the round through fatalFail.
                        attempt.fatalFail("unknown type of card", listener);
                        continue;
                    }
                } else {
                    // A null step-1 result, which onHandle may return, is treated as fatal.
                    attempt.fatalFail("data is null", listener);
                    continue;
                }
            }
    }


    /**
     * Shows a remove-card message, then polls GetStatusIC every half second until the chip is
     * reported absent or the elapsed time reaches timeout. It returns true only if removal was
     * seen; a failed status poll counts as card still inserted.
     */
    private boolean waitRemoveCard(long timeout) throws Exception {
        execute(new DisplayMessage(DisplayMessage.LineNo.Line_3, "     REMOVE CARD".getBytes()), timeout, "display message");

        long t = System.currentTimeMillis();
        long d = 0;

        boolean result = true;

        while ((d < timeout) && result) {
            Thread.sleep(500);

            L.w("GDV - payController waitRemoveCard");
            result = isChipCardInserted(timeout);
            d = System.currentTimeMillis() - t;

        }

        return !result;
    }

    /**
     * Resets the shared counter and hands it to the listener so another thread can set it, then
     * shows a read-error message. It polls every half second until the value changes or timeout
     * passes; a positive value means continue, and zero or a negative value means stop.
     */
    private boolean waitUserContinueAllow(long timeout) throws Exception {
        userAllowContinue.set(0);

        listener.onICError(userAllowContinue);

        execute(new DisplayMessage(DisplayMessage.LineNo.Line_3, "   READ CARD ERROR".getBytes()), timeout, "display message");

        long t = System.currentTimeMillis();
        long d = 0;


        while ((d <  timeout) && (userAllowContinue.get() == 0)) {
            Thread.sleep(500);

            d = System.currentTimeMillis() - t;

        }

        int result = userAllowContinue.get();

        L.d("User allow continue: " + result);

        return result > 0;
    }


    @Override
    public synchronized void init(PayEnviroment env) {
        // Формируем сумму платежа
        String amount = env.getAmount();

        // Left-pads the amount with ASCII zeros to twelve characters, so "1500" becomes
        // "000000001500". A null amount, an empty one or one longer than twelve characters is
        // rejected.
        if ((amount != null) && (amount.length() >= 1) && (amount.length() <= 12)) {
            byte[] src = amount.getBytes();
            byte[] dst = new byte[12];

            Arrays.fill(dst, (byte) 0x30);
            System.arraycopy(src, 0, dst, dst.length - src.length, src.length);

            this.amount = new String(dst);

        } else
            throw new IllegalArgumentException("Incorrect amount = " + amount);

        if (env.getType() != null) {
            this.type = env.getType();
        } else
            throw new IllegalArgumentException("Incorrect type (is null)");


        // Сохраняем разрешенные режимы ридера
        permission = env.getPermission();

        if (permission == null) {
            throw new IllegalArgumentException("Incorrect POS permissions (is null)");
        }

        // Сохраняем правило использования карт
        cardPermissions = env.getCardPermissions();

        // Время ожидания карты
        waitCardTimeOut = env.getWaitCardTimeOut(); // sec

        // A wait outside 1..255 seconds is logged and replaced by TIME_OUT_SEC; the upper bound
        // keeps it within the two hex digits sent in step 1.
        if (waitCardTimeOut <= 0 || waitCardTimeOut > 255) {
            L.e("Try to set incorrect card waiting time out = " + waitCardTimeOut + " sec");

            waitCardTimeOut = TIME_OUT_SEC;
        }
    }
}
