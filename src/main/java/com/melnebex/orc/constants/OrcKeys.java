/*
 * Collects string keys as public static final constants in one holder class, so code can refer to
 * a named constant instead of repeating a literal. The class has no state or behaviour, and every
 * member except the private constructor is a String constant. These are compile-time constants, so
 * Java copies their values into each class that uses them, and a changed value takes effect there
 * only after those classes are recompiled as well.
 */
package com.melnebex.orc.constants;

public class OrcKeys {
  /**
   * Each value is its constant's name in lower case; for example, ORDER_KIND gives "order_kind".
   * Only SP and _CD keep upper case. Following that pattern when adding a key lets a reader infer
   * the string from the name.
   */
  public static final String FEEDBACK = "feedback";
  public static final String PRICE = "price";
  public static final String VOLUME = "volume";
  public static final String PRIVATE = "private";
  /**
   * The value is upper case, so under a case-sensitive comparison such as String.equals it does
   * not match "sp".
   */
  public static final String SP = "SP";
  public static final String REPLY_TO = "reply_to";
  public static final String FEEDCODE = "feedcode";
  public static final String ONMARKET = "onmarket";
  public static final String TIME = "time";
  public static final String EXCHANGE_ORDER_ID = "exchange_order_id";
  public static final String STATUS = "status";
  public static final String VOLUME_FILLED = "volume_filled";
  /**
   * Date and time are separate keys here. The same split appears for DATE_CHANGED and
   * TIME_CHANGED, for TRADE_DATE and TRADE_TIME, and for TIME_CREATED with DATE_CREATED, which
   * sits much lower in the list.
   */
  public static final String VALID_DATE = "valid_date";
  public static final String VALID_TIME = "valid_time";
  public static final String TIME_CREATED = "time_created";
  public static final String DATE_CHANGED = "date_changed";
  public static final String TIME_CHANGED = "time_changed";
  public static final String BUY_OR_SELL = "buy_or_sell";
  public static final String INSTRUMENT_ID = "instrument_id";
  public static final String MARKET = "market";
  public static final String CALENDAR = "calendar";
  public static final String SETTLEMENT_DAYS = "settlement_days";
  public static final String CURRENCY = "currency";
  public static final String TRADE_TAG = "trade_tag";
  public static final String KEY = "key";
  public static final String ORDER_KIND = "order_kind";
  public static final String MONITOR_CONDITION = "monitor_condition";
  public static final String PRICE_CONDITION = "price_condition";
  public static final String VOLUME_CONDITION = "volume_condition";
  public static final String LOT_SIZE = "lot_size";
  public static final String TRADING_STATUS = "trading_status";
  public static final String SYMBOL = "symbol";
  public static final String SEDOL = "sedol";
  public static final String ISINCODE = "isincode";
  public static final String VALOREN = "valoren";
  public static final String CUSTOMER_FIELDS = "customer_fields";
  public static final String FIELDNAME = "fieldname";
  /**
   * NEW_FIELDNAME is FIELDNAME with a new_ prefix; CUSTOMER_ID with NEW_CUSTOMER_ID and CALENDAR
   * with NEW_CALENDAR follow the same form.
   */
  public static final String NEW_FIELDNAME = "new_fieldname";
  public static final String VALUE = "value";
  /**
   * Unlike VALID_DATE or TRADE_DATE, these four keys have no underscore between the words in
   * either the name or the value, so their spelling must be copied exactly rather than built from
   * the usual pattern.
   */
  public static final String STARTDATE = "startdate";
  public static final String STARTTIME = "starttime";
  public static final String ENDDATE = "enddate";
  public static final String ENDTIME = "endtime";
  public static final String ALLOW_PING = "allow_ping";
  public static final String BID = "bid";
  public static final String BID_VOLUME = "bid_volume";
  public static final String ASK = "ask";
  public static final String ASK_VOLUME = "ask_volume";
  public static final String CUSTOMER_UNIQUE_ID = "customer_unique_id";
  public static final String TRADE_DATE = "trade_date";
  public static final String TRADE_TIME = "trade_time";
  public static final String TURNOVER = "turnover";
  public static final String TURNOVER_VOLUME = "turnover_volume";
  public static final String HIGH = "high";
  public static final String LOW = "low";
  public static final String OPEN = "open";
  public static final String CLOSE = "close";
  public static final String BID_YTM = "bid_ytm";
  public static final String ASK_YTM = "ask_ytm";
  public static final String DATE_CREATED = "date_created";
  /**
   * The value "utc_offset" is a different string from IOrcGateway.UTC_OFFSET_ATTR, which is
   * "utcOffset", so the two constants are not interchangeable.
   */
  public static final String UTC_OFFSET = "utc_offset";
  public static final String CUSTOMER_REFERENCE = "customer_reference";
  public static final String FULL_DEPTH = "full_depth";
  public static final String ERROR_DESCRIPTION = "error_description";
  public static final String TEXT = "text";
  public static final String INSTRUMENT_TAG = "instrument_tag";
  public static final String LAST_TRADE_TIME = "last_trade_time";
  public static final String LAST = "last";
  public static final String LAST_VOLUME = "last_volume";
  public static final String SETTLEMENT_PRICE = "settlement_price";
  public static final String CUSTOMER_ID = "customer_id";
  public static final String PASSWORD = "password";
  public static final String DELETED = "deleted";
  public static final String COUNTERPART = "counterpart";
  public static final String VALIDITY = "validity";
  public static final String MESSAGE_INFO = "message_info";
  public static final String MARKET_ORDER_STATUS = "market_order_status";
  public static final String LOCKED = "locked";
  /**
   * Several keys come as singular and plural forms whose values differ only in their ending:
   * COUNTERPART and COUNTERPARTS, CALENDAR and CALENDARS, ORDER_REPLY and ORDER_REPLIES, and more
   * pairs further down.
   */
  public static final String COUNTERPARTS = "counterparts";
  public static final String ORDER_REPLY = "order_reply";
  public static final String CALENDARS = "calendars";
  public static final String ORDER_REPLIES = "order_replies";
  public static final String LOGIN_ID = "login_id";
  public static final String NEW_CUSTOMER_ID = "new_customer_id";
  public static final String LOG = "log";
  public static final String DEBUG = "debug";
  public static final String ERROR = "error";
  public static final String OPEN_BALANCE = "open_balance";
  public static final String COMMISSION = "commission";
  public static final String ORDER_TAG = "order_tag";
  public static final String ORIGINATOR = "originator";
  public static final String CALENDAR_ENTRIES = "calendar_entries";
  public static final String ADDITIONAL_DATA = "additional_data";
  /**
   * ADDITIONAL_DATA_ENTRY extends ADDITIONAL_DATA with an _entry suffix, much as the plural keys
   * pair with their singular ones.
   */
  public static final String ADDITIONAL_DATA_ENTRY = "additional_data_entry";
  public static final String MESSAGE_TYPE = "message_type";
  /**
   * The name starts with an underscore, and the value keeps both the underscore and the upper
   * case, giving "_CD".
   */
  public static final String _CD = "_CD";
  public static final String IGNORE_CASE = "ignore_case";
  public static final String DEFAULT_CALENDAR = "default_calendar";
  public static final String NEW_CALENDAR = "new_calendar";
  public static final String ACTIVE = "active";
  public static final String CONDITIONAL = "conditional";
  public static final String IDENTIFIER = "identifier";
  public static final String COMMENT = "comment";
  public static final String ORDER = "order";
  public static final String ORDER_EXECUTION_STYLE = "order_execution_style";
  public static final String TRADE = "trade";
  public static final String ORDER_REQUEST = "order_request";
  public static final String MONITOR_TYPE = "monitor_type";
  public static final String MARKET_ERROR = "market_error";
  /**
   * Another plural and singular pair, differing only in the trailing s; ORDER_DEPTH_LEVELS and
   * TRADE_REPLIES below follow the same form.
   */
  public static final String MONITOR_ORDER_CONDITIONS = "monitor_order_conditions";
  public static final String MONITOR_ORDER_CONDITION = "monitor_order_condition";
  public static final String ORDER_DEPTH_LEVELS = "order_depth_levels";
  public static final String ORDER_DEPTH_LEVEL = "order_depth_level";
  public static final String STANDARD_TRADING_STATUS = "standard_trading_status";
  public static final String TOGGLE = "toggle";
  public static final String ACTIVATE = "activate";
  public static final String ARTICLE_TEXT = "article_text";
  public static final String ENFORCED_CUSTOMER_UNIQUE_ID = "enforced_customer_unique_id";
  public static final String FIELDNAME_VALUES = "fieldname_values";
  public static final String PING_INTERVAL = "ping_interval";
  public static final String PING_TIMEOUT = "ping_timeout";
  public static final String SUPPRESS_REPLY = "suppress_reply";
  public static final String TRADE_REPLIES = "trade_replies";
  public static final String TRADE_REPLY = "trade_reply";

  /**
   * The private constructor stops callers from creating instances, so the class is used only
   * through its static constants.
   */
  private OrcKeys() {}
}
