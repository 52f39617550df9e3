package com.melnebex.fix.universalserver;

import com.melnebex.fix.configuration.ConfigurationFactory;
import com.melnebex.fix.configuration.IConfiguration;
import com.melnebex.fix.rmi.CameronFixApplicationBase;
import com.melnebex.util.text.args.Args;

/**
 * Starts the FIX engine from an XML configuration: loads it, then opens the configured
 * application and sets it active.
 */
public class UniversalServer
{
    static public void main(String []args)
    {
        Args arguments=new Args(args);
        if (!arguments.hasArg("xmlconfig")) {
            System.out.println("Usage: UniversalServer -xmlconfig <xml configuration file name> [-id <application id>] [-server <server name>] [-cluster <cluster name>]");
            return;
        }
        try {
            ConfigurationFactory cf=ConfigurationFactory.getInstance();
            cf.setProperties(arguments);
            IConfiguration config=cf.getConfiguration();
            config.load();
            // The application is the one whose id was given with -id, or "default".
            CameronFixApplicationBase application=(CameronFixApplicationBase) config.getApplication();
            application.setArgs(args);
            application.open();
            application.setActive(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
