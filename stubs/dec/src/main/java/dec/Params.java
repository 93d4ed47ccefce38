/*
 * Stand-in for the validation framework that loads the declaration plug-ins (package dec):
 * the settings file and the archive paths built from it.
 */
package dec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Params {

	/**
	 * A setting from the properties file named by the system property dec.config (default
	 * dec.properties in the working folder); null when the setting or the file is absent.
	 */
	public static String getProperty(String name) {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("dec.config", "dec.properties"))) {
			settings.load(in);
		} catch (IOException e) {
			return null;
		}
		return settings.getProperty(name);
	}

	/**
	 * With an id: the file path + separator + id + extension. With id 0: the folder itself, created
	 * when missing, ending in a separator. Null for a null path.
	 */
	public static String establishPath(String path, long id, String extension) {
		if (path == null)
			return null;
		String folder = path.endsWith("/") || path.endsWith("\\") ? path : path + File.separator;
		if (id != 0)
			return folder + id + extension;
		new File(folder).mkdirs();
		return folder;
	}
}
