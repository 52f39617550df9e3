package com.melnebex.util.configuration;

/**
 * Thrown by the configuration object when it is unsuccessful in
 * validating itself
 */
public class ValidationException extends RuntimeException {
	/**
	 * Both fields may be null; toString prints only the ones that are set.
	 */
	private String key;
	private Object value;


	/**
	 * Unchecked, so callers are not forced to catch it even where methods declare it.
	 */
	public ValidationException(String message, String key, Object value) {
		super(message);
		this.key = key;
		this.value = value;
	}

	
	public ValidationException(String message, String key) {
		this(message, key, null);
	}

	
	public ValidationException(String message) {
		this(message, null, null);
	}
	
	
	/**
	 * Returns the key that the validation failed on, if any
	 * @return
	 */
	public String getKey() {
		return key;
	}

	
	/**
	 * Returns the value that the validation failed on, if any
	 * @return
	 */
	public Object getValue() {
		return value;
	}
	
	
	/**
	 * Produces the usual exception text, then " key" and " value" when those fields are set.
	 */
	public String toString() {
		String s = super.toString();
		if (key != null) {
			s += " " + key;
		}
		if (value != null) {
			s += " " + value;
		}
		return s;
	}
	

}
