package com.melnebex.util.passwordstore;

import com.melnebex.util.component.ComponentHelper;
import com.melnebex.util.data.BadDataException;
import com.melnebex.util.dataactive.AttributeUtility;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This is a simple IPasswordStore that reads the password from a
 * passwordFileName that consists of colon-separated lines.
 * Here is an example:
 * <pre>
 *  user1:secret:1965-12-31
 *  user2:oldsecret:1600-01-31
 *  user2:newsecret:1976-01-31
 * </pre>
 * Here is are the rules:
 * <ul>
 *   <li>The date is the activation date. It is the date that a password should start being used.</li>
 *   <li>The most recent activation date that is not in the future is the current password.</li>
 *   <li>A line starting with # is a comment and therefore ignored.</li>
 * </ul>
 */
public class ClearTextFilePasswordStore extends ComponentHelper implements IPasswordStoreWithMemory {

	/**
	 * Used for (barely) logging.
	 */
	private static final ILogger logger = LoggerManager.getLogger(ClearTextFilePasswordStore.class);

	public static final String PASSWORD_FILE_KEY = "passwordFile";
	public static final String DELIMITER = ":";

	private String serviceName;

	/**
	 * Password entries.
	 */
	private final Map passwordEntries = new HashMap();


	/**
	 * This is the file that stores the last successful password used. Some
	 * password implementations allow the last successful password to be resused.
	 */
	public static final String LAST_SUCCESSFUL_PASSWORD_FILE_KEY = "lastSuccessfulPasswordFile";

	/**
	 * This is a map whose key collection is all username in the passwordEntries. The valuse is
	 * the last successful password that was used for that username.
	 */
	protected Map lastSuccessfulPasswords = new HashMap();

	/**
	 * This file is provided that makes the state of this password store available across JVMs
	 * or in between attaches.
	 */
	protected File lastSuccessfulPasswordFile;

    /**
     * Default constructor.
     */
    public ClearTextFilePasswordStore() {
		super();
    }

	/**
	 * Construct a new instance using the given properties for configuration.
	 */
	public ClearTextFilePasswordStore(Properties properties) {
		super(properties);
	}

	/**
	 * Open this component.
	 */
    public boolean openComponent() throws Exception {

		boolean reopen = super.openComponent();
		if(!reopen) {
			// Files are read only when the superclass reports this is not a reopen. The flag is
			// passed back unchanged.
			refreshComponent();
		}
		return reopen;
    }

	/**
	 * Read the password file.
	 */
	public synchronized void refreshComponent() throws Exception {

		String passwordFileString = AttributeUtility.getRequiredStringAttribute(PASSWORD_FILE_KEY, this);
		load(passwordFileString);

		//
		// sort all the password entries so that the earliest
		// activation date is first.
		//
		for(Iterator i = passwordEntries.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry) i.next();
			List entries = (List) entry.getValue();
			// getCurrentUserEntry depends on this ascending order, so the sort must finish before
			// any lookup.
			Collections.sort(entries);
		}

		//
		// get the last successful passwords
		//
		String lastSuccessfulPasswordFileString = AttributeUtility.getStringAttribute(LAST_SUCCESSFUL_PASSWORD_FILE_KEY, this, true, null);
		if(lastSuccessfulPasswordFileString != null) {
			//
			// ensure file exists and can be read / write
			//
			this.lastSuccessfulPasswordFile = new File(lastSuccessfulPasswordFileString);
			if(!this.lastSuccessfulPasswordFile.exists()) {
				try {
					// A missing memory file is created empty, which loads no entries.
					this.lastSuccessfulPasswordFile.createNewFile();
				} catch (IOException ioe) {
					throw new BadDataException("Couldn't create file \"" + this.lastSuccessfulPasswordFile +
											   "\": " + ioe.getMessage());
				}
			}
			if(!this.lastSuccessfulPasswordFile.canRead()) {
				throw new BadDataException("Can't read file: " + this.lastSuccessfulPasswordFile);
			}
			if(!this.lastSuccessfulPasswordFile.canWrite()) {
				throw new BadDataException("Can't write file: " + this.lastSuccessfulPasswordFile);
			}

			// Loading does not clear the map, so names missing from the file keep their earlier
			// values, and names in the file overwrite them.
			this.loadLastSuccessfulPasswords();

		} else {
			this.lastSuccessfulPasswordFile = null;
			// With no file configured, getLastSuccessfulPassword returns null for everyone.
			this.lastSuccessfulPasswords.clear();
		}
	}

	/* (non-Javadoc)
	 * @see com.melnebex.util.passwordstore.IPasswordStore#getPassword(java.lang.String)
	 */
	public synchronized String getPassword(String userName) {

		String password = null;
		List entries = (List) passwordEntries.get(userName);
		if(entries != null) {
			Entry entry = getCurrentUserEntry(entries);
			if(entry != null) {
				password = entry.password;
			}
		}
		return password;
	}

	public synchronized String getServiceName() {
		return serviceName;
	}

	public synchronized void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Load the contents of the file into memory.
	 */
	private void load(String passwordFileName) throws IOException, ParseException {

		BufferedReader reader = new BufferedReader(new FileReader(passwordFileName));

		// Cleared only after the file has opened. A missing file throws before this line, so the
		// previously loaded entries stay.
		passwordEntries.clear();
		try {

			for(String line; (line = reader.readLine()) != null; ) {
				// Blank lines, and lines with '#' in the first column, are skipped. A '#' after
				// leading spaces is not treated as a comment.
				if((line.length() > 0 ) && (line.charAt(0) != '#')) {
					// A line needs at least three fields. Fewer throws
					// ArrayIndexOutOfBoundsException, a bad date throws ParseException, and any
					// extra fields are ignored.
					String[] splits = line.split(DELIMITER);
					Entry entry = new Entry(splits[0], splits[1], splits[2]);
					List entries = (List) passwordEntries.get(entry.username);
					if(entries == null) {
						entries = new ArrayList();
						passwordEntries.put(entry.username, entries);
					}
					entries.add(entry);
				}
			}
		} finally {
			try {
				reader.close();
			} catch(Exception e) {}
		}
	}

	/**
	 * Return the password entry in the given (and sorted) list with the latest
	 * activation date that is not after the current date. This method depends on the fact that the list
	 * is ordered in such a way that earlier dates come before later dates.
	 */
	private Entry getCurrentUserEntry(List entries) {
		Date currentDate;
		try {
			DateFormat dateFormat = Entry.DATE_FORMAT;
			Date now = new Date();
			// Formatting and re-parsing drops the time of day, so 15:30 today becomes midnight
			// today. An entry dated today then compares equal and counts as active all day.
			synchronized(dateFormat) {
				currentDate = dateFormat.parse(dateFormat.format(now));
			}
		} catch (ParseException e) {
			logger.error("Unexpected parse exception: " + e);
			return null;
		}

		Entry bestSoFar = null;
		for(Iterator i = entries.iterator(); i.hasNext(); ) {
			Entry entry = (Entry) i.next();
			int diff = entry.activationDate.compareTo(currentDate);
			// The list is sorted ascending, so the first future entry ends the scan. Entries with
			// the same date keep their file order, because the sort is stable, so the later line
			// wins. Returns null when every entry is in the future.
			if(diff > 0) {
				break;
			}
			bestSoFar = entry;
		}
		return bestSoFar;
	}

	/**
	 * A password entry in the file.
	 */
	public static class Entry implements Comparable {
		/**
		 * Only the day is parsed, so every activation date is midnight at the start of that day.
		 * This one instance is shared by all entries and callers.
		 */
		public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

		public final String username;
		public final String password;
		public final Date activationDate;
		public Entry(String username, String password, String activationDateString) throws ParseException {
			this.username = username;
			this.password = password;
			synchronized(DATE_FORMAT) {
				this.activationDate = DATE_FORMAT.parse(activationDateString);
			}
		}

		/* (non-Javadoc)
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(Object other) {
			if((other == null) || !(other instanceof Entry)) {
				// Anything that is not an Entry sorts after every Entry. Otherwise entries are
				// ordered by activation date only.
				return 1;
			}

			Entry otherEntry = (Entry) other;
			return this.activationDate.compareTo(otherEntry.activationDate);
		}
    }

	/**
	 * For testing purpose only.
	 */
	Map getPasswordEntries() {
		return passwordEntries;
	}

	/**
	 * @see com.melnebex.util.passwordstore.IPasswordStoreWithMemory#getLastSuccessfulPassword(java.lang.String)
	 */
	public synchronized String getLastSuccessfulPassword(String username) {
		// Returns null whenever no memory file is configured, even if the map holds values.
		return (this.lastSuccessfulPasswordFile == null) ? null : (String) this.lastSuccessfulPasswords.get(username);
	}

	/**
	 * @see com.melnebex.util.passwordstore.IPasswordStoreWithMemory#setLastSuccessfulPassword(java.lang.String, java.lang.String)
	 */
	public synchronized void setLastSuccessfulPassword(String username, String password) throws Exception {
		if((username == null) || (username.length() == 0)) {
			throw new IllegalArgumentException("username is null or empty");
		}
		if(password == null) {
			throw new IllegalArgumentException("password is null");
		}

		if(this.lastSuccessfulPasswordFile == null) {
			logger.warn("PasswordStore is not configured with a " + LAST_SUCCESSFUL_PASSWORD_FILE_KEY);
			return;
		}

		// The map is updated before the write, so if storing fails the in-memory value is still
		// the new one.
		this.lastSuccessfulPasswords.put(username, password);
		this.storeLastSuccessfulPasswords();
	}

	/**
	 * Load the lastSuccessfulPasswords map from the lastSuccessfulPasswordFile.
	 */
	protected void loadLastSuccessfulPasswords() throws IOException, ParseException {
		if(this.lastSuccessfulPasswordFile == null) {
			return;
		}

		BufferedReader breader = null;
		try {
			breader = new BufferedReader(new FileReader(this.lastSuccessfulPasswordFile));
			int lineNumber = 0;
			String line;
			while((line = breader.readLine()) != null) {
				String[] tokens = line.split(":", 2);
				// Every line must have a username and a password separated by the first ':'. A
				// blank line fails here.
				if(tokens.length != 2) {
					throw new ParseException("Error parsing file \"" + this.lastSuccessfulPasswordFile + "\" " +
						"wrong number of tokens", lineNumber);
				}
				String username = tokens[0];
				String password = tokens[1];

				this.lastSuccessfulPasswords.put(username, password);
				lineNumber++;
			}

		} finally {
			if(breader != null) {
				breader.close();
			}
		}
	}

	/**
	 * Write the lastSucessfulPasswords map to the lastSuccessfulPasswordFile.
	 */
	private void storeLastSuccessfulPasswords() throws IOException {
		if(this.lastSuccessfulPasswordFile == null) {
			return;
		}

		//
		// write to a temp file in the same directory
		//
		String canonicalFilename = this.lastSuccessfulPasswordFile.getCanonicalPath();
		String directory = canonicalFilename.substring(0, canonicalFilename.lastIndexOf(File.separator));
		// The temp file goes in the target's own directory so that renameTo stays on one file
		// system.
		File tempFile = File.createTempFile("lpsf", null, new File(directory));
		BufferedWriter bwriter = null;
		try {
			bwriter = new BufferedWriter(new FileWriter(tempFile));
			ArrayList usernames = new ArrayList(this.lastSuccessfulPasswords.keySet());
			// Sorting usernames gives the same file contents for the same map.
			Collections.sort(usernames);
			for(int i=0; i < usernames.size(); i++) {
				String username = (String) usernames.get(i);
				bwriter.write(username);
				bwriter.write(":");
				bwriter.write((String) this.lastSuccessfulPasswords.get(username));
				bwriter.newLine();

			}
			bwriter.flush();

		} finally {
			if(bwriter != null) {
				bwriter.close();
			}
		}

		//
		// rename the temp file to the original
		//
		this.lastSuccessfulPasswordFile.delete();
		if(!tempFile.renameTo(this.lastSuccessfulPasswordFile)) {
			throw new IOException("Error renaming temporary file \"" + tempFile.getCanonicalPath() +
								  "\" to \"" + this.lastSuccessfulPasswordFile.getCanonicalPath() + "\"");
		}
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("ClearTextFilePasswordStore[serviceName=");
		buff.append(this.getServiceName());
		buff.append("]");
		return buff.toString();
	}
}
