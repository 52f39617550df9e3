package com.melnebex.util.text.args;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 *  Command-line argument parser.
 */
public class Args extends Hashtable {
	private String[] args;

	public static final char FLAG = '-';

	/**
 *  Parse the args.
 *
 * @param  args  The command-line arguments
 */
	public Args(String[] args) {
		this.args = args;

		for (int i = 0; i < args.length; i++) {
			// Arguments that are neither flags nor consumed as a flag's value, empty ones too, are
			// ignored.
			if (args[i].length() > 0 && args[i].charAt(0) == FLAG) {
				// Found a flag
				String value = null;
				String key = args[i].substring(1);

				// A flag that is last, or is followed by another flag, gets the value "true". A
				// value starting with '-' cannot be passed, so "-n -5" stores n=true and 5=true.
				if (i == (args.length - 1) ||
					(args[i + 1].length() > 0 && args[i + 1].charAt(0) == FLAG)) {
					value = "true";
				} else // Still more arguments, use this value
				{
					// Pre-increment consumes the value so the loop does not look at it again.
					value = args[++i];
				}

				// If a flag repeats, the last value wins.
				put(key, value);
			}
		}
	}

	public String[] getArgs() {
		return args;
	}

	/**
 *  We have this argument if it's a key.
 *
 * @param  key  The key
 * @return      Whether an argument with this key
 *      exists
 */
	public boolean hasArg(String key) {
		return get(key) != null;
	}

	/**
 *  Get a particular argument
 *
 * @param  key           The argument name
 * @param  defaultValue  The default value to use if none
 *      found
 * @return               The argument value
 */
	public String getArg(String key, String defaultValue) {
		String value = (String) get(key);
		return value == null ? defaultValue : value;
	}

	/**
 *  Return a particular argument
 *
 * @param  key  The argument name.
 * @return      The argument value.
 */
	public String getArg(String key) {
		return getArg(key, null);
	}

	/**
 *  Convert these arguments to properties
 *
 * @return    The properties
 */
	public Properties toProperties() {
		Properties p = new Properties();
		Enumeration keys = keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			p.setProperty(key, (String) get(key));
		}

		return p;
	}
}
