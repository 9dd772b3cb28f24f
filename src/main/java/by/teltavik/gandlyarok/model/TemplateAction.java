package by.teltavik.gandlyarok.model;

import by.teltavik.gandlyarok.net.api.model.HistTrnRec;

import com.google.gson.Gson;

/**
 * Template action that wraps a history record used as a template. getType returns the TEMPLATE
 * key, and toObject rebuilds the action and its nested record from JSON with Gson.
 */
public class TemplateAction extends TransactionAction {

    private HistTrnRec templateTrn;

    public TemplateAction(HistTrnRec templateTrn) {
        this.templateTrn = templateTrn;
    }

    @Override
    public String getType() {
        return TransactionAction.TEMPLATE;
    }

    public HistTrnRec getTemplateTrn() {
        return templateTrn;
    }

    public static TemplateAction toObject(String jsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, TemplateAction.class);
    }
}
