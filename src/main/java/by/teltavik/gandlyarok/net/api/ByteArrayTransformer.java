/*
 * Converts byte arrays to and from XML text for the Simple XML framework, using the platform
 * default charset in both directions.
 */
package by.teltavik.gandlyarok.net.api;

import org.simpleframework.xml.transform.Transform;

public class ByteArrayTransformer implements Transform<byte[]> {

    @Override
    public byte[] read(String value) throws Exception {
        return value.getBytes();
    }

    @Override
    public String write(byte[] value) throws Exception {
        return new String(value);
    }
}
