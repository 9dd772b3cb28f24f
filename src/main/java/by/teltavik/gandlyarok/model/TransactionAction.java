/*
 * Base type of the transaction actions. Each subclass reports one key constant as its type. toJson
 * turns an action into a string that can be passed under that key and parsed back by the matching
 * subclass's toObject.
 */
package by.teltavik.gandlyarok.model;

import com.google.gson.Gson;

public abstract class TransactionAction {
    /**
     * Keys carry the class's full name as a prefix, for example
     * "by.teltavik.gandlyarok.model.TransactionAction.pay". Renaming or moving this class changes
     * every key.
     */
    public static final String PAY = TransactionAction.class.getCanonicalName() + ".pay";
    public static final String REFUND = TransactionAction.class.getCanonicalName() + ".refund";
    public static final String REVERSAL = TransactionAction.class.getCanonicalName() + ".reversal";
    public static final String TEMPLATE = TransactionAction.class.getCanonicalName() + ".template";
    public static final String CHECK_CARD = TransactionAction.class.getCanonicalName() + ".check.card";
    public static final String INFO = TransactionAction.class.getCanonicalName() + ".info";
    public static final String CONFIG = TransactionAction.class.getCanonicalName() + ".config";
    public static final String DEEPLINK = TransactionAction.class.getCanonicalName() + ".deeplink";

    abstract public String getType();

    /**
     * Gson writes only the object's fields, with no class or type marker. The reader must
     * therefore pick the class from the key the string was stored under.
     */
    public static String toJson(TransactionAction transactionAction) {
        Gson gson = new Gson();
        return gson.toJson(transactionAction);
    }
}
