package by.teltavik.gandlyarok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import by.teltavik.gandlyarok.model.PayAction;
import by.teltavik.gandlyarok.model.RefundAction;
import by.teltavik.gandlyarok.model.ReversalAction;
import by.teltavik.gandlyarok.model.TransactionAction;
import by.teltavik.gandlyarok.screen.POSActivity;
import by.teltavik.gandlyarok.screen.home.NewHomeActivity;
import by.teltavik.gandlyarok.screen.start.StartActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.mca.McaServer;

/** Deep links (gandlyarok://operation?...) and other apps' requests (the JSON extra). */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @After
    public void tearDown() {
        // Only the sale test sets this; clearing it keeps that card number away from later tests
        // in the same JVM.
        System.clearProperty("vi218.pan");
        HomeTest.stopServer();
    }

    /**
     * The query goes into the URI exactly as written, so nothing in it is escaped here.
     */
    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("gandlyarok://operation?" + query));
    }

    /**
     * Matches the exact class, not subclasses, and returns the first match in the order
     * phone.screens() gives; the AssertionError lists the screens found so a failure shows where
     * the app went.
     */
    private static Activity screen(Phone phone, Class<? extends Activity> cls) {
        for (Activity a : phone.screens()) {
            if (a.getClass() == cls) {
                return a;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " in " + phone.screens());
    }

    @Test
    public void dayreportLinkPostsTheResultToTheCallbackUrl() {
        Phone phone = HomeTest.login();
        Activity home = phone.activity();
        // The link carries McaServer's callback URL, so the day report's result is posted there
        // instead of returned in an intent.
        phone.launch(link("operationType=dayreport&callback=" + McaServer.start().callbackUrl()));
        assertTrue(phone.waitFor(() -> !McaServer.start().callbacks().isEmpty(), 10));
        // The first recorded callback must be a POST to the root path whose body is ResultCode=0.
        assertEquals("POST / ResultCode=0", McaServer.start().callbacks().get(0));
        assertTrue(phone.waitFor(() -> "Approved".equals(phone.lastToast()), 5));
        // The home screen that was current before the link is current again, so the report left no
        // screen on top of it.
        assertEquals(home, phone.activity());
    }

    /** The app was closed (logout): the PIN comes first, then the result goes back in the intent. */
    @Test
    public void daycloseRequestOfAnotherAppReturnsTheResultInTheIntent() throws JSONException {
        Phone phone = HomeTest.login();
        phone.run("menu item_7");
        phone.run("launch screen.home.NewHomeActivity " + NewHomeActivity.INTENT_OPERATION_INFO + "={\"operationType\":\"dayclose\"}");
        // StartActivity comes up first, and the dayclose result arrives only after the PIN below
        // is entered.
        assertEquals(StartActivity.class, phone.activity().getClass());
        phone.run("type pin 1234");
        phone.run("click next");
        // returned() is polled until it is a NewHomeActivity; its result code and intent are then
        // read through Robolectric's shadow.
        assertTrue(phone.waitFor(() -> phone.returned() instanceof NewHomeActivity, 10));

        assertEquals(Activity.RESULT_OK, shadowOf(phone.returned()).getResultCode());
        // The result is a JSON string under this literal key; ResultCode 0 is the same success
        // code the dayreport callback carries.
        JSONObject result = new JSONObject(shadowOf(phone.returned()).getResultIntent().getStringExtra("INTENT_OPERATION_RESULT_INFO"));
        assertEquals(0, result.getInt("ResultCode"));
    }

    /** The home screen that took the request stays below the payment and hands the cheque back. */
    @Test
    public void saleRequestOfAnotherAppReturnsTheChequeInTheIntent() throws JSONException {
        // a Mir card: the cheque names the brand from the reader's masked number
        System.setProperty("vi218.pan", "2202000000000010");
        Phone phone = HomeTest.login();
        Activity home = phone.activity();
        phone.run("launch screen.home.NewHomeActivity " + NewHomeActivity.INTENT_OPERATION_INFO
                + "={\"operationType\":\"sale\",\"amount\":\"320\",\"currency\":\"BYN\",\"comment\":\"Bread\"}");
        phone.run("click name");
        // The longest wait in the class, since the whole payment has to run before the home screen
        // returns the cheque.
        assertTrue(phone.waitFor(() -> phone.returned() instanceof NewHomeActivity, 240));

        assertEquals(Activity.RESULT_OK, shadowOf(phone.returned()).getResultCode());
        JSONObject result = new JSONObject(shadowOf(phone.returned()).getResultIntent().getStringExtra("INTENT_OPERATION_RESULT_INFO"));
        assertEquals(0, result.getInt("ResultCode"));
        assertTrue(result.getString("ChequeText").contains("PURCHASE"));
        // The request's amount is in minor units: 320 becomes 3.20 BYN on the cheque.
        assertTrue(result.getString("ChequeText").contains("3.20 BYN"));
        assertTrue(result.getString("ChequeText").contains("МИР"));
        assertEquals(home, phone.activity());
    }

    @Test
    public void reversalLooksTheTransactionUpInAFreshHistory() throws JSONException {
        // The server's history holds one transaction, with trace id 777001 and amount 4990.
        Phone phone = HomeTest.login("amt=\"4990\" pan=\"5***********2222\" purpose=\"books\" traceId=\"777001\"");
        // 777002 is not in that history, so no payment screen opens and the home screen reports
        // the miss with a toast.
        phone.launch(link("operationType=reversal&originalCode=777002&amount=4990&currency=BYN"));
        assertTrue(phone.waitFor(() -> "The transaction to reverse was not found".equals(phone.lastToast()), 10));
        assertTrue(phone.activity() instanceof NewHomeActivity);

        // The same request with the known code opens POSActivity, with the reversal written as
        // JSON in the TransactionAction.REVERSAL extra.
        phone.launch(link("operationType=reversal&originalCode=777001&amount=4990&currency=BYN"));
        assertTrue(phone.waitFor(() -> phone.screens().stream().anyMatch(a -> a instanceof POSActivity), 10));
        Intent pos = screen(phone, POSActivity.class).getIntent();
        ReversalAction reversal = ReversalAction.toObject(pos.getStringExtra(TransactionAction.REVERSAL));
        // The trace id and the amount come through as 777001 and 4990, matching the history record
        // and the link.
        assertEquals("777001", reversal.getReversalTrn().getTrnSrvInf().getSrvTraceId());
        assertEquals("4990", reversal.getReversalTrn().getTrnInf().getCurAmt().getAmt());
    }

    @Test
    public void saleAndReturnStartThePaymentScreen() {
        Phone phone = HomeTest.login();
        String callback = McaServer.start().callbackUrl();
        // A sale link opens a POSActivity titled Payment, with a PayAction in the
        // TransactionAction.PAY extra whose amount stays the link's 1500 as a string.
        phone.launch(link("operationType=sale&amount=1500&currency=BYN&comment=tea&callback=" + callback));
        Activity sale = screen(phone, POSActivity.class);
        assertEquals("Payment", sale.getTitle().toString());
        PayAction pay = PayAction.toObject(sale.getIntent().getStringExtra(TransactionAction.PAY));
        assertEquals("1500", pay.getAmount());
        assertEquals("tea", pay.getPurpose());
        // The default of true makes this check fail when the extra is missing, so the link has to
        // set it to false.
        assertFalse(sale.getIntent().getBooleanExtra("IS_RETURN_DATA_IN_APP", true));
        // The sale's screen is backed out of first: screen() returns the first POSActivity it
        // finds, so a leftover sale screen could be read in place of the refund.
        phone.run("back");
        phone.run("back");

        // operationType=return opens the same POSActivity titled Refund, with a RefundAction under
        // TransactionAction.REFUND.
        phone.launch(link("operationType=return&amount=500&currency=BYN&callback=" + callback));
        Activity refund = screen(phone, POSActivity.class);
        assertEquals("Refund", refund.getTitle().toString());
        assertEquals("500", RefundAction.toObject(refund.getIntent().getStringExtra(TransactionAction.REFUND)).getAmount());
    }
}
