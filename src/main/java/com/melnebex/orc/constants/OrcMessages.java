/*
 * Holds message type names as upper-case String constants in a class that cannot be instantiated.
 * Each value is spelled like its constant name, except PRICE_FEED_TOGGLE, whose value has no
 * underscore between PRICE and FEED, so that one value cannot be inferred from its name.
 */
package com.melnebex.orc.constants;

public class OrcMessages {
  public static final String LOGIN = "LOGIN";
  public static final String LOGOUT = "LOGOUT";
  public static final String ORDER_INSERT = "ORDER_INSERT";
  public static final String ORDER_MODIFY = "ORDER_MODIFY";
  public static final String ORDER_DELETE = "ORDER_DELETE";
  public static final String ORDER_ACTIVATE = "ORDER_ACTIVATE";
  public static final String ORDER_GET = "ORDER_GET";
  public static final String ORDER_RANGE_GET = "ORDER_RANGE_GET";
  public static final String MARKET_STATUS_TOGGLE = "MARKET_STATUS_TOGGLE";
  public static final String ORDER_FEED_TOGGLE = "ORDER_FEED_TOGGLE";
  public static final String TRADE_FEED_TOGGLE = "TRADE_FEED_TOGGLE";
  public static final String INSTRUMENT_FEED_TOGGLE = "INSTRUMENT_FEED_TOGGLE";
  public static final String PRICE_FEED_TOGGLE = "PRICEFEED_TOGGLE";
  public static final String ORDER_DEPTH_FEED_TOGGLE = "ORDER_DEPTH_FEED_TOGGLE";
  /**
   * TRADE_FEED, PRICE_FEED, ORDER_DEPTH_FEED, INSTRUMENT_FEED and ORDER_FEED each have a toggle
   * constant above, while STATISTICS_FEED and BEST_PRICE_FEED do not.
   */
  public static final String TRADE_FEED = "TRADE_FEED";
  public static final String PRICE_FEED = "PRICE_FEED";
  public static final String ORDER_DEPTH_FEED = "ORDER_DEPTH_FEED";
  public static final String INSTRUMENT_FEED = "INSTRUMENT_FEED";
  public static final String ORDER_FEED = "ORDER_FEED";
  public static final String STATISTICS_FEED = "STATISTICS_FEED";
  public static final String BEST_PRICE_FEED = "BEST_PRICE_FEED";
  public static final String MARKET_STATUS = "MARKET_STATUS";
  public static final String PING = "PING";
  public static final String QUOTE_REQUEST = "QUOTE_REQUEST";
  public static final String TRADE_RANGE_GET = "TRADE_RANGE_GET";
  public static final String INSTRUMENT_DOWNLOAD = "INSTRUMENT_DOWNLOAD";

  /**
   * The private constructor keeps the class a pure holder of static constants.
   */
  private OrcMessages() {}
}
