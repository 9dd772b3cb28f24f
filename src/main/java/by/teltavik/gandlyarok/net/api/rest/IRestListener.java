package by.teltavik.gandlyarok.net.api.rest;

/**
 * Единая точка обработки действий на события от rest клиента
 */
public interface IRestListener {
    public void onCompleted(Request request, String response);
    public void onInterrupt(Request request, String response);
}
