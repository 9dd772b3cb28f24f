/*
 * Lazily created process-wide singleton that holds one reader type string; the value is null until
 * setReaderType is called, and access to it is not synchronized.
 */
package by.teltavik.sunyard.vi218.sdk;

public class Vi218Helper {

    private String readerType;

    private Vi218Helper(){}

    private static class Vi218HelperInstanceHolder {
        private final static Vi218Helper INSTANCE = new Vi218Helper();
    }

    public static Vi218Helper getInstance() {
        return Vi218HelperInstanceHolder.INSTANCE;
    }

    public String getReaderType() {
        return readerType;
    }

    public void setReaderType(String readerType) {
        this.readerType = readerType;
    }

}
