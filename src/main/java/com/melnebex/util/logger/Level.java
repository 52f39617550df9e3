package com.melnebex.util.logger;

/**
 * Refer to the org.apache.log4j.Level documentation for more information.
 */
public class Level {
	private int priority_;
	private String name_;

	public static final Level DEBUG = new Level(1, "DEBUG");
	public static final Level INFO = new Level(2, "INFO");
	public static final Level WARN = new Level(3, "WARN");
	public static final Level ERROR = new Level(4, "ERROR");
	/**
	 * Integer.MAX_VALUE keeps every "priority <= level" check false, so a logger at OFF prints
	 * nothing.
	 */
	public static final Level OFF = new Level(Integer.MAX_VALUE, "OFF");

	/**
	 * Contains the Levels in increasing importance order.
	 */
	public static final Level[] LEVEL_ORDER = { DEBUG, INFO, WARN, ERROR, OFF };

	/**
	 * Use a protected constructor to further protect the
	 * use of the default Levels.
	 */
	protected Level(int priority, String name) {
		priority_ = priority;
		name_ = name;
	}

	public int getPriority() { return priority_; }

	/**
	 * Used to be able to move the order of the levels.
	 */
	public void setPriority(int priority) { priority_ = priority; }

	public String getName() { return name_; }

	/**
	 * Used to rename a category or level of importance
	 */
	public void setName(String name) { name_ = name; }

	/**
	 * Matches priorities against LEVEL_ORDER. An unmatched value gives OFF rather than null, e.g.
	 * toLevel(5) returns OFF.
	 */
	public static Level toLevel(int priority) {
		for (int i = 0; i < LEVEL_ORDER.length; i++) {
			if (priority == LEVEL_ORDER[i].priority_) {
				return LEVEL_ORDER[i];
			}
		}
		return OFF;
	}

	/**
	 * Name matching ignores case, so "debug" gives DEBUG. An unknown name gives OFF, and a null
	 * name throws NullPointerException.
	 */
	public static Level toLevel(String logLevel) {
		logLevel = logLevel.toUpperCase();
		for (int i = 0; i < LEVEL_ORDER.length; i++) {
			if (logLevel.equals(LEVEL_ORDER[i].name_)) {
				return LEVEL_ORDER[i];
			}
		}
		return OFF;
	}

	public String toString() {
		return name_;
	}
}
