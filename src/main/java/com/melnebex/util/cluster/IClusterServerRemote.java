package com.melnebex.util.cluster;

import com.melnebex.util.notification.IRemoteNotifySupport;

import java.rmi.RemoteException;

/**
 * An extension to a IClusterServer instance, used for remote access.
 * The extended interface is used to get a ClusterServer's ID and primary status.
 */
public interface IClusterServerRemote extends IRemoteNotifySupport {

  /**
   * @return the cluster ID
   * @exception RemoteException
   */
  public String getClusterID(String newID) throws RemoteException;

  /**
   * @return whether this instance is primary or not
   * @exception RemoteException
   */
  public boolean isPrimary(String active) throws RemoteException;

  /**
   * @return the cluster ID
   * @throws RemoteException
   */
  public String getClusterID() throws RemoteException;

  /**
   * @return whether this instance is primary or not
   * @throws RemoteException
   */
  public boolean isPrimary() throws RemoteException;
}
