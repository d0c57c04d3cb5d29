/*
 * Reads the server host list once at class load, splitting the setting on commas.
 */
package cc.talletro.ihome.wan.util;

public class ConstUtil {
	/** The cloud servers, a comma-separated setting (system property ihome.svr.host). */
	public static String[] SVR_HOST_ARR = System.getProperty("ihome.svr.host",
			"ihome.example").split(",");
}
