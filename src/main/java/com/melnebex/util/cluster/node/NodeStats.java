/*
 * Holds one cluster node's identity and status, built from a Properties configuration with name,
 * ip, port, file path and an optional failover flag; the site is taken from the name after '@'.
 * update copies the changing status fields from another instance while keeping this instance's
 * site, file path and failover setting, and isLocal compares sites.
 */
package com.melnebex.util.cluster.node;

import java.io.File;
import java.io.Serializable;
import java.util.Properties;

/**
 * Statistics about a node 
 *
 */
public class NodeStats implements Serializable
{
    private String name_;
    private String ip_;
    private int    port_;
    private String primary_;
    private boolean active_ = false;
    private File filePath_;
    private boolean synced_;
    private String site_;
    private boolean automaticFailover_;
    
    public static final String NAME                  = "name";
    public static final String IP                    = "ip";
    public static final String PORT                  = "port";
    public static final String FILE_PATH             = "filePath";
    public static final String AUTOMATIC_FAILOVER    = "automaticFailover";
    public static final char   SITE_DELIMINATOR      = '@';

    private NodeStats()
    {
    }

    public NodeStats(Properties properties)
    {
        // The name property is required: if it is missing, getProperty returns null and indexOf
        // throws NullPointerException.
        name_ = (String)properties.getProperty(NAME);
        // Example: "node1@east" gives site "east", while a name with no '@' gives site "", so
        // isLocal("") matches it.
        int sitePos = name_.indexOf(SITE_DELIMINATOR);
        if ((sitePos == -1) || (sitePos > name_.length()))
            site_ = "";
        else
            site_ = name_.substring(sitePos + 1);
        ip_   = (String)properties.getProperty(IP);
        // A missing or non-numeric port makes parseInt throw NumberFormatException and the object
        // is not built.
        port_ = Integer.parseInt(properties.getProperty(PORT));
        filePath_ = new File(properties.getProperty(FILE_PATH));
        String automaticFailoverString = (String)properties.getProperty(AUTOMATIC_FAILOVER);
        // Failover defaults to on; only a present value other than exactly "true" (for example
        // "false" or "TRUE") turns it off.
        if ((automaticFailoverString == null) || automaticFailoverString.equals("true"))
            automaticFailover_ = true;
        else
            automaticFailover_ = false;
    }

    /**
     * Name, address, primary and status flags are copied, but site_, filePath_ and
     * automaticFailover_ are not, so a changed name does not change the site.
     */
    public void update(NodeStats stats)
    {
        this.name_    = stats.name_; 
        this.ip_      = stats.ip_;
        this.port_    = stats.port_;
        this.primary_ = stats.primary_;
        this.active_  = stats.active_;
        this.synced_  = stats.synced_;
    }
    
    /**
     * An overload taking a String, not an override of Object.equals; it matches on name only.
     */
    public boolean equals(String name)
    {
        return name_.equals(name);
    }
    
    
    public File getFilePath()
    {
        return filePath_;
    }

    public String getName()
    {
        return name_;
    }

    public String getIp()
    {
        return ip_;
    }

    public int getPort()
    {
        return port_;
    }

    public String getPrimary()
    {
        return primary_;
    }

    public void setPrimary(String primary)
    {
        primary_ = primary;
    }

    public boolean isActive()
    {
        return active_;
    }

    public void setActive(boolean active)
    {
        active_ = active;
    }

    public boolean isSynced()
    {
        return synced_;
    }

    public void setSynced(boolean synced)
    {
        synced_ = synced;
    }

    public String getSite()
    {
        return site_;
    }

    /**
     * Exact, case-sensitive comparison against the site parsed from the name.
     */
    public boolean isLocal(String site)
    {
        if (this.site_.equals(site))
            return true;
        return false;
    }
    
    public boolean isAutomaticFailoverEnabled() 
    {
        return automaticFailover_;
    }
}
