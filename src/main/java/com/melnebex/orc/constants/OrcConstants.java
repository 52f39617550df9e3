package com.melnebex.orc.constants;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * This class contains the constants that are used throughout the framework.
 * 
 * Error codes are ints:
 *   0 means OK,
 *   1000 up to (but not including) 2000 are errors,
 *   2000 and above are warnings.
**/
public class OrcConstants
{
	/** Default charset of ORC */
	public final static String DEFAULT_CHARSET = "ISO-8859-1";

	/** Length of the message size field */   
	public final static int MESSAGE_SIZE_LENGTH = 10;
                                
	/** This represents all strings that are interpreted as TRUE / FALSE */
	public final static Set TRUE_VALUES = new HashSet();
	/**
	 * The two sets share no value; adding one string to both would make it read as true and false
	 * at once.
	 */
	public final static Set FALSE_VALUES = new HashSet();
                                
	/**
	 * Static code runs in textual order, so this block must stay below the two set declarations it
	 * fills.
	 */
	static
	{
		// HashSet lookups are case-sensitive and these entries are lower-case, so "TRUE" or "Yes"
		// match neither set unless the caller lower-cases first.
		TRUE_VALUES.add("true");
		TRUE_VALUES.add("yes");
		TRUE_VALUES.add("1");
                                                                   
		// Digits are stored as strings, so "0" matches but "00" or an Integer 0 does not.
		FALSE_VALUES.add("false");
		FALSE_VALUES.add("no");
		FALSE_VALUES.add("0");
	}                      

	/** Default string representation of true */
	public final static String TRUE = "true";
                                
	/** Default string representation of false */
	public final static String FALSE = "false";
                                
	/** Double pattern */
	public final static String DOUBLE_PATTERN = "0.0000000000000000E00;-0.0000000000000000E00";
                                
	/** Date pattern */
	public final static String DATE_PATTERN = "yyyy-MM-dd";

	/** Time pattern */
	public final static String TIME_PATTERN = "HH:mm:ss";
                                
	/** UTC TimeZone */
	public final static TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("GMT+00:00");

	/** FIX tag for market additional data */
	public static final int TAGiMarketAdditionalData = 6002;
	/** FIX tag for market additional data, as a string */
	public static final String TAGMarketAdditionalData = ""+TAGiMarketAdditionalData;
	
	/** Put indicator. */
	public static final String PUT_OR_CALL_PUT = "0";
	/** Call indicator. */
	public static final String PUT_OR_CALL_CALL = "1";

	// For Future
	public static final String UNDERLYING_PRODUCT_COMMODITY = "2";
	/**
	 * Kept as strings and compared with equals; the codes are not contiguous (2, 4, 5, 12).
	 */
	public static final String UNDERLYING_PRODUCT_CURRENCY = "4";
	public static final String UNDERLYING_PRODUCT_EQUITY = "5";
	public static final String UNDERLYING_PRODUCT_OTHER = "12";

	public static final String SECURITY_TYPE_FUTURE = "FUT";
	public static final String SECURITY_TYPE_OPTION = "OPT";
    public static final String SECURITY_TYPE_WARRANT = "WAR";	
	
    //For Cficode
    public static final String CFICODE_EQUITIES_STARTWITH = "E";
    public static final String CFICODE_FUTURE_STARTWITH = "F";
    public static final String CFICODE_OPTION_STARTWITH = "O";
    /**
     * The warrant prefix has two characters, unlike the others, so testing only the first
     * character will not recognise it.
     */
    public static final String CFICODE_WARRANT_STARTWITH = "RW";
    
    /**
     * Mixes digits and letters ("A", "D"), so these cannot be parsed as integers and must be
     * compared as strings.
     */
    public static final String IDSOURCE_SEDOL = "2";
    public static final String IDSOURCE_ISINCODE = "4";
    public static final String IDSOURCE_ENFORCED_CUSTOMER_UNIQUE_ID = "5";
    public static final String IDSOURCE_FEEDCODE = "8";
    public static final String IDSOURCE_CUSTOMER_UNIQUE_ID = "A";
    public static final String IDSOURCE_VALOREN = "D";
    
	/**
	 * This class contains all the possible error/... statuses.
	*/
	public static class Errors
	{
		/** Minimum error code */
		public static final int MIN_ERROR = 1000;                                
		/** Minimum warning code */
		public static final int MIN_WARNING = 2000;                                
		                                
		// No error
		public static final int ERR_NONE = 0;                                
		                                
		// ##########################################################################                                
		// Errors
		// Errors - Reason One: Login
		                                
		/** The client has failed to be logged in. */
		public static final int ERR_LOGIN = 1001;
		/** No CDS available. */
		public static final int ERR_NOCDS = 1002;
		/** The client has not been logged in. */ 
		public static final int ERR_NOTLOGGEDIN = 1003;
                                
		// Errors - Reason Two: Interpretation.

		/** Message type is invalid. */ 
		public static final int ERR_INVALIDMSGTYPE = 1011;
		/** Message format is invalid. */  
		public static final int ERR_MSGFORMAT = 1012;
		/** Message could not be parsed. */
		public static final int ERR_PARSING = 1013;
		/** Message contained a missing key. */
		public static final int ERR_MISSINGKEY = 1014;
		/** Message contained an illegal value. */
		public static final int ERR_ILLEGALVALUE = 1015;
		/** Message contained an unknown key. */
		public static final int ERR_UNKNOWNKEY = 1016;
                                
		// Errors - Reason Three: CDS.

		/** CDS error */
		public static final int ERR_CDS = 1021;
		/** No match found */
		public static final int ERR_NOMATCH = 1022;
		/** Match is not unique */
		public static final int ERR_NOTUNIQUE = 1023;
		/** Contract is a base contract */
		public static final int ERR_ISBASECONTRACT = 1024;
		/** Invalid customer id. */
		public static final int ERR_BADCUSTOMERID = 1025;
		/** Invalid portfolio. */
		public static final int ERR_BADPORTFOLIO = 1026;
                                
		// Errors - Reason Four: System and connection.

		/** Internal error. */
		public static final int ERR_INTERNAL = 1031;
		/** System error. */
		public static final int ERR_SYSERR = 1032;
		/** OA is not available. */
		public static final int ERR_NOOA = 1041;
		/** ORC is not available. */
		public static final int ERR_NOORC = 1051;
		/** Generic ORC error */
		public static final int ERR_ORC = 1053;
		/** No permission. */
		public static final int ERR_NOPERMISION = 1061;
                                
		// Errors - Reason Five: Price calculation problems.
                                
		public static final int ERR_CALC_FAILED = 1071;
		/**
		 * All calculation codes lie from 1071 to 1077, inside the error range, so isError is true
		 * for each of them.
		 */
		public static final int ERR_CALC_NOT_APPLICABLE = 1072;
		public static final int ERR_CALC_NOT_IMPLEMENTED = 1073;
		public static final int ERR_CALC_NO_BASE_PRICE = 1074;
		public static final int ERR_CALCNOPRICEFORIMPLIED = 1075;
		public static final int ERR_CALCNOCROSSRATE = 1076;
		public static final int ERR_CALCIMPLIEDFAILED = 1077;
                                
		// ##########################################################################                                
		// Warning
                                
		/** Warning: no data. */
		public static final int WARN_NODATA = 2000;
		/** Warning: partial failure. */
		public static final int WARN_PARTFAILED = 2001;
		/** Warning: not defined yet */
		public static final int WARN_2002 = 2002;
		/** Warning: invalid argument(s). */
		public static final int WARN_INVALIDARGUMENT = 2003;
		/** Warning: base price is not unique. */
		public static final int WARN_BASEPRICE_NONUNIQUE = 2004;
		/** Warning: no base contract. */
		public static final int WARN_NOBASECONTRACT = 2005;
		/** Warning: there is no market connection available. */
		public static final int WARN_NO_MARKET_CONNECTION = 2006;
                                
		private Errors()
		{
			// Prevent from being instantiated.
		}
	}

	// Prevent from being instantiated.
	private OrcConstants()
	{
	}

	/**
	 * Tells if error code stands for OK.
	 * 
	 * @param error error code
	 * @return true if no error
	 */
	public static boolean isOK(final int error)
	{
		// Only 0 is OK. Codes from 1 to 999 and all negative codes pass none of isOK, isError and
		// isWarning.
		return error == Errors.ERR_NONE;
	}

	/**
	 * Tells if error code is an error.
	 * 
	 * @param error error code
	 * @return true if error
	 */
	public static boolean isError(final int error)
	{
		// The lower bound is inclusive and the upper bound exclusive, so 1000 and 1999 are errors
		// and 2000 is a warning.
		return (Errors.MIN_ERROR <= error && error < Errors.MIN_WARNING);
	}

	/**
	 * Tells if error code is a warning.
	 * 
	 * @param error error code
	 * @return true if warning
	 */
	public static boolean isWarning(final int error)
	{
		// There is no upper bound: any code from 2000 up to Integer.MAX_VALUE is a warning,
		// including WARN_NODATA, which equals MIN_WARNING.
		return (error >= Errors.MIN_WARNING);
	}

	/**
	 * Tells if error code is either OK or is a warning.
	 * 
	 * @param error error code
	 * @return true if no error
	 */
	public static boolean isOKOrWarning(final int error)
	{
		// A false result does not mean isError is true; 500 or -1 also give false here.
		return (isOK(error)||(isWarning(error)));
	}
}
