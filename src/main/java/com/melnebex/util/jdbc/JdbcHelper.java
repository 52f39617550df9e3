package com.melnebex.util.jdbc;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is a wrapper for low-level JDBC dependent tasks such as connections.
 *
 */
public class JdbcHelper
{
    public static final String DRIVER   = "driver";
    public static final String PASSWORD = "password";
    public static final String URL      = "url";
    public static final String USER     = "user";

    private static ILogger logger_ = LoggerManager.getLogger(JdbcHelper.class);

    /** the connection instance to a database */
    private Connection dbConnection_;
    /** the database driver instance for connecting to a database */
    private Driver dbDriver_;
    private String driver_;

    private String url_;

    private String user_;
    private String password_;

    /**
     * Sets the attributes from a Map
     *
     * @param attrs a Map containing the strings used by attributes
     */
    public void setAttributes(Map attrs)
    {
        if (logger_.isDebugEnabled())
        {
            StringBuffer msg = new StringBuffer();
            msg.append("setAttributes(");
            // The password is masked so it never reaches the log.
            Map shown = new HashMap(attrs);
            if (shown.containsKey(PASSWORD))
            {
                shown.put(PASSWORD, "****");
            }
            msg.append(shown);
            msg.append(") called");
            logger_.debug(msg.toString());
        }

        // Missing keys leave the field null. Nothing is checked until loadDriver or open uses the
        // value.
        driver_   = (String)attrs.get(DRIVER);
        url_      = (String)attrs.get(URL);
        user_     = (String)attrs.get(USER);
        password_ = (String)attrs.get(PASSWORD);
    }

    /**
     * method: loadDriver
     * synopsis: The JDBC driver can be loaded explicitly to allow multiple connections
     * to different databases. This method just loads the database
     * driver. The driver is loaded implictly when a connection is
     * established.
     *
     * @return a reference to the Driver
     * @exception Exception if a database access error occurs
     */
    public Object loadDriver() throws Exception
    {
        if (logger_.isDebugEnabled())
        {
            StringBuffer msg = new StringBuffer();
            msg.append("loadDriver() called");
            logger_.debug(msg.toString());
        }

        // The driver is created once per helper, until close clears it. A null driver_ makes
        // forName throw.
        if (dbDriver_ == null)
        {
            if (logger_.isDebugEnabled())
            {
                StringBuffer msg = new StringBuffer();
                msg.append("loading driver with name: ");
                msg.append(driver_);
                logger_.debug(msg.toString());
            }

            // Loading the class runs its static initializer, which by JDBC convention registers
            // the driver with DriverManager so getConnection can find it.
            dbDriver_ = (Driver)Class.forName(driver_).newInstance();
        }

        return dbDriver_;
    }

    /**
     * method: open
     * synopsis: Establish a connection with a JDBC database
     *
     * @return a reference to the Connection
     * @exception Exception Throws a SQLException if a database access error occurs
     */
    public Connection open() throws Exception
    {
        if (logger_.isDebugEnabled())
        {
            StringBuffer msg = new StringBuffer();
            msg.append("open() called");
            logger_.debug(msg.toString());
        }

        // Open a connection if one is not open already
        if (dbConnection_ == null)
        {
            if (logger_.isDebugEnabled())
            {
                StringBuffer msg = new StringBuffer();
                msg.append("opening with url: ");
                msg.append(url_);
                msg.append(" user: ");
                msg.append(user_);
                msg.append(" password: ");
                // The password is masked so it never reaches the log.
                msg.append("****");
                logger_.debug(msg.toString());
            }

            // Only this path caches the connection. Calling createConnection directly always opens
            // a new one, which the caller must close.
            dbConnection_ = createConnection();
        }

        return dbConnection_;
    }

    /**
     * method: createConnection
     * synopsis: Create a connection with a JDBC database
     *
     * @return a reference to the Connection
     * @exception SQLException if a database access error occurs
     */
    public Connection createConnection()
                                throws SQLException
    {
        // DriverManager picks a registered driver that accepts url_. loadDriver is not needed if
        // that driver is already registered.
        return DriverManager.getConnection(url_, user_, password_);
    }

    /**
     * method: close
     * synopsis: Release a JDBC Connection object's database and JDBC
     * resources immediately instead of waiting for them to
     * be automatically released.
     *
     * @exception Exception if a database access error occurs
     */
    public void close() throws Exception
    {
        if (logger_.isDebugEnabled())
        {
            StringBuffer msg = new StringBuffer();
            msg.append("close() called");
            logger_.debug(msg.toString());
        }

        // Precondition: open must have succeeded since the last close. Otherwise dbConnection_ is
        // null here and this throws NullPointerException.
        dbConnection_.close();
        dbConnection_ = null;
        // Clearing the driver makes the next loadDriver create a new instance.
        dbDriver_ = null;
    }

    /**
     * method: getConnection
     *
     * @return a reference to the Connection
     */
    public Connection getConnection() { return dbConnection_; }

    /**
     * method: getDriver
     *
     * @return a reference to the Driver
     */
    public Object getDriver() { return dbDriver_; }
}
