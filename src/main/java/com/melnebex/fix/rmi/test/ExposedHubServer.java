package com.melnebex.fix.rmi.test;

import com.melnebex.fix.rmi.CameronFixApplicationBase;
import com.melnebex.fix.test.HubServer;

/**
 * HubServer implementation that is network exposed.
 */
public class ExposedHubServer extends HubServer {

    public ExposedHubServer(String[] args) throws Exception {
        //set args now
        // Creating the application object before start() hands it the command-line args. A
        // RemoteException here is propagated, so construction fails.
        CameronFixApplicationBase application = new CameronFixApplicationBase("HubServer", 4000, true);
        application.setArgs(args);
    }

    public static void main(String args[]) {
        try {
            new ExposedHubServer(args).start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
