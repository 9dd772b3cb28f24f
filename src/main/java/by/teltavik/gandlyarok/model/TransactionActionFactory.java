/*
 * Turns a Bundle or Intent extras into a TransactionAction. It checks keys in a fixed order (pay,
 * refund, reversal, template, check card, info, config, deep link) and parses the first one
 * present with the matching class. The two methods run the same chain over different sources.
 */
package by.teltavik.gandlyarok.model;

import android.content.Intent;
import android.os.Bundle;

import by.teltavik.utils.L;

public class TransactionActionFactory {

    /**
     * The first key present wins. If both PAY and INFO are set, for example, only the PAY string
     * is parsed. A null bundle or no known key returns null.
     */
    public static TransactionAction instance(Bundle bundle) {
        if (bundle != null) {
            if (bundle.getString(TransactionAction.PAY) != null) {
                return PayAction.toObject(bundle.getString(TransactionAction.PAY));

            } else if (bundle.getString(TransactionAction.REFUND) != null) {
                return RefundAction.toObject(bundle.getString(TransactionAction.REFUND));

            } else if (bundle.getString(TransactionAction.REVERSAL) != null) {
                return ReversalAction.toObject(bundle.getString(TransactionAction.REVERSAL));

            } else if (bundle.getString(TransactionAction.TEMPLATE) != null) {
                return TemplateAction.toObject(bundle.getString(TransactionAction.TEMPLATE));

            } else if (bundle.getString(TransactionAction.CHECK_CARD) != null) {
                // A CHECK_CARD key logs an error and a stack trace and then returns null. Keys
                // after it are not checked.
                L.e("wrong api logic");
                L.e(L.traces());

            } else if (bundle.getString(TransactionAction.INFO) != null) {
                return InfoAction.toObject(bundle.getString(TransactionAction.INFO));

            } else if (bundle.getString(TransactionAction.CONFIG) != null) {
                return ConfigAction.toObject(bundle.getString(TransactionAction.CONFIG));

            } else if (bundle.getString(TransactionAction.DEEPLINK) != null) {
                return DeepLinkAction.toObject(bundle.getString(TransactionAction.DEEPLINK));
            }
        }
        return null;
    }

    public static TransactionAction instance(Intent intent) {
        // Same order and results as the Bundle variant, read from string extras.
        if (intent != null) {
            if (intent.getStringExtra(TransactionAction.PAY) != null) {
                return PayAction.toObject(intent.getStringExtra(TransactionAction.PAY));

            } else if (intent.getStringExtra(TransactionAction.REFUND) != null) {
                return RefundAction.toObject(intent.getStringExtra(TransactionAction.REFUND));

            } else if (intent.getStringExtra(TransactionAction.REVERSAL) != null) {
                return ReversalAction.toObject(intent.getStringExtra(TransactionAction.REVERSAL));

            } else if (intent.getStringExtra(TransactionAction.TEMPLATE) != null) {
                return TemplateAction.toObject(intent.getStringExtra(TransactionAction.TEMPLATE));

            } else if (intent.getStringExtra(TransactionAction.CHECK_CARD) != null) {
                // As in the Bundle variant, a CHECK_CARD key is logged and the method returns
                // null.
                L.e("wrong api logic");
                L.e(L.traces());

            } else if (intent.getStringExtra(TransactionAction.INFO) != null) {
                return InfoAction.toObject(intent.getStringExtra(TransactionAction.INFO));

            } else if (intent.getStringExtra(TransactionAction.CONFIG) != null) {
                return ConfigAction.toObject(intent.getStringExtra(TransactionAction.CONFIG));

            } else if (intent.getStringExtra(TransactionAction.DEEPLINK) != null) {
                return DeepLinkAction.toObject(intent.getStringExtra(TransactionAction.DEEPLINK));
            }
        }
        return null;
    }
}
