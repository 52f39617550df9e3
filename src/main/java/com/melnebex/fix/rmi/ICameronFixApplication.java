/*
 * Declares the remote operations of a running FIX application. These cover exporting it, reading,
 * replacing and reloading its configuration, and reporting its address, RMI registry and port.
 * They also hand out its connection points, links, start arguments, properties, session managers,
 * sessions and cluster server. Every method may throw RemoteException, and most come in pairs, one
 * taking a path string and one without. Through IHasCommandLine, the application is also the
 * object CameronCommandLine looks up by URL to get a command console.
 */
package com.melnebex.fix.rmi;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.configuration.IConfig;
import com.melnebex.fix.processor.ILink;
import com.melnebex.util.cluster.IClusterServerRemote;
import com.melnebex.util.commandline.rmi.ICommandLine;
import com.melnebex.util.commandline.rmi.IHasCommandLine;
import com.melnebex.util.notification.IRemoteNotifySupport;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.Properties;

/**
 * ICameronFixApplication is the remote interface for a CameronFixApplication.
 */
public interface ICameronFixApplication extends IRemoteNotifySupport, IHasCommandLine {

    /** printMessages property name. */
    public static final String PRINT_MESSAGES = "printMessages";
    
    /** server property name.  */
    public static final String SERVER_ID = "server";
    
    /** cluster property name. */
    public static final String CLUSTER_ID = "cluster";
    
    /** connectionPointMatcher property name. */
    public static final String CONNECTION_POINT_MATCHER = "connectionPointMatcher";
    
    void expose() throws RemoteException;

    void reloadConfiguration(String path) throws RemoteException;

    void reloadConfiguration() throws RemoteException;

    Object getConfigurationData(String path) throws RemoteException;

    Object getConfigurationData() throws RemoteException;

    /**
     * data is typed as Object, so whatever is passed over RMI must be serializable or itself a
     * remote object for the call to be marshalled.
     */
    void setConfigurationData(String path, Object data) throws RemoteException;

    void setConfigurationData(Object data) throws RemoteException;

    InetAddress getInetAddress(String path) throws RemoteException;

    InetAddress getInetAddress() throws RemoteException;

    IConfig getConfiguration(String path) throws RemoteException;

    IConfig getConfiguration() throws RemoteException;

    Registry getRegistry(String path) throws RemoteException;

    Registry getRegistry() throws RemoteException;

    int getRegistryPort(String path) throws RemoteException;

    int getRegistryPort() throws RemoteException;

    IConnectionPoint[] getConnectionPoints(String path) throws RemoteException;

    IConnectionPoint[] getConnectionPoints() throws RemoteException;

    ILink[] getLinks(String path) throws RemoteException;

    ILink[] getLinks() throws RemoteException;

    String[] getArgs(String path) throws RemoteException;

    String[] getArgs() throws RemoteException;

    String getName(String path) throws RemoteException;

    String getName() throws RemoteException;

    Properties getProperties(String path) throws RemoteException;

    Properties getProperties() throws RemoteException;

    Properties getSystemProperties(String path) throws RemoteException;

    Properties getSystemProperties() throws RemoteException;

    /**
     * CameronCommandLine does not call this form; it uses the single-argument getCommandLine from
     * IHasCommandLine, passing null.
     */
    ICommandLine getCommandLine() throws RemoteException;

    /**
     * Takes an IConnectionPoint, such as one returned by getConnectionPoints, to select which
     * session manager is returned.
     */
    ISessionManagerRemote getSessionManager(String path, IConnectionPoint connectionPoint)
            throws RemoteException;

    ISessionManagerRemote getSessionManager(IConnectionPoint connectionPoint)
            throws RemoteException;

    ISession[] getSessions(String path) throws RemoteException;

    ISession[] getSessions() throws RemoteException;

    IClusterServerRemote getClusterServer(String path) throws RemoteException;

    IClusterServerRemote getClusterServer() throws RemoteException;
}
