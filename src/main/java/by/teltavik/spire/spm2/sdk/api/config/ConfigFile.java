/*
 * Wraps an existing config stream under a given name, overriding the base so the name gets no .cfg
 * suffix and the caller's stream is handed out as is.
 */
package by.teltavik.spire.spm2.sdk.api.config;

import by.teltavik.utils.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConfigFile extends ConfigConvertor {

	InputStream is = null;

	public ConfigFile(String fileName, InputStream is) {
		this.fileName = fileName;
		this.is = is;
	}

	public String getFileName() {
		return fileName;
	}

	public InputStream getInputStream() {
		return is;
	}

	/**
	 * Reads the stream to its end and closes it, so the text can be produced once; line breaks are
	 * dropped as lines are joined.
	 */
	public String toString() {
		BufferedReader buffReader = null;
		StringBuffer sb = new StringBuffer();
		try {
			buffReader = new BufferedReader(new InputStreamReader(is));
			String line;
			while((line = buffReader.readLine()) != null){
				sb.append(line);
			}
		} catch (IOException e) {
			L.e(e);
		} finally {
			if (buffReader != null) {
				try {
					buffReader.close();
				} catch (IOException e) {
					L.e(e);
				}
			}
		}
		return sb.toString();
	}

}
