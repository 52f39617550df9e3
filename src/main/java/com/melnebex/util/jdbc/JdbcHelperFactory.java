/*
 * Keeps one shared factory that caches JdbcHelper instances keyed by the url, driver, user and
 * password of an attributes map, building and configuring a helper only when its key is not yet
 * cached.
 */
package com.melnebex.util.jdbc;

import java.util.Hashtable;
import java.util.Map;

/**
 * A singleton factory of JdbcHelper instances.
 *
 */
public class JdbcHelperFactory
{
  private static JdbcHelperFactory instance_;
  private Map helpers_;

  private JdbcHelperFactory()
  {
    helpers_ = new Hashtable();
  }

  public static synchronized JdbcHelperFactory getInstance()
  {
    // Because getInstance is synchronized, concurrent first calls still create only one factory.
    if (instance_ == null)
      instance_ = new JdbcHelperFactory();

    return instance_;
  }

  public JdbcHelper getJdbcHelper(Map attributes)
  {
    // A helper built below is added to helpers_, so later calls with the same attributes reuse it.
    JdbcHelper helper = (JdbcHelper)helpers_.get(getKey(attributes));

    if (helper == null)
    {
      helper = new JdbcHelper();
      helper.setAttributes(attributes);
      helpers_.put(getKey(attributes), helper);
    }

    return helper;
  }

  private String getKey(Map attributes)
  {
    String url      = (String)attributes.get(JdbcHelper.URL);
    String driver   = (String)attributes.get(JdbcHelper.DRIVER);
    String user     = (String)attributes.get(JdbcHelper.USER);
    String password = (String)attributes.get(JdbcHelper.PASSWORD);

    // Values are joined with no separator, so url "jdbc:x", driver "D", user "u", password "p"
    // give "jdbc:xDup"; a missing url makes this constructor throw NullPointerException, while
    // other missing values append "null".
    StringBuffer key = new StringBuffer(url);
    key.append(driver);
    key.append(user);
    key.append(password);

    return key.toString();
  }
}
