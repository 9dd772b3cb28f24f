/*
 * Base for generated config files: subclasses set fileName and fill body, and callers read the
 * name with .cfg appended and body as a stream or string.
 */
package by.teltavik.spire.spm2.sdk.api.config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public abstract class ConfigConvertor {

	protected static final String DCR = "\n\n";

	protected static final String EMPTY = "";

	protected byte[] body = new byte[0];

	protected String fileName;

	public static final String FILE_EXT = ".cfg";

	public String getFileName() {
		return fileName + FILE_EXT;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(body);
	}

	public String toString() {
		return new String(body);
	}
}
