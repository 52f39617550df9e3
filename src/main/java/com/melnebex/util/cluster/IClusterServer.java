package com.melnebex.util.cluster;

import com.melnebex.util.cluster.node.INode;
import com.melnebex.util.cluster.persistence.DistributedTransaction;
import com.melnebex.util.notification.ICSEventListener;

import org.w3c.dom.Element;

/**
 * A cluster server, holding the cluster nodes and distributing
 * transactions to them.
 */
public interface IClusterServer
{	
  /**
   * Initialises the cluster server instance from its XML configuration element.
   * @param clusterID the cluster ID
   * @param serverID the ID of this server
   * @param config the configuration element
   * @throws Exception on init errors
   */
  public void init(String clusterID, String serverID, Element config) throws Exception;

  /**
   * @return the file system path of this cluster server.
   */
  public String getFilePath();

  /**
   * ID of the cluster this instance belongs to.
   */
  public String getClusterID();

  /**
   * @return all known node servers.
   */
  public INode[] getAllNodes();

  /**
   * Distribute the given transaction to the server nodes.
   */
  public DistributedTransaction[] distribute(DistributedTransaction operation);

  /**
   * Wait for the nodes handling the given transactions.
   */
  public void waitForNodes(DistributedTransaction[] transaction);

  /**
   * Report primary status of cluster server via event.
   */
  public void addPrimaryStatusEventListener(ICSEventListener listener);

  /**
   * Remove a cluster server event listener for primary.
   */
  public void removePrimaryStatusEventListener(ICSEventListener listener);

  /**
   * Get ID of this instance.
   */
  public String getID();

  /**
   * Report active status.
   */
  public boolean isActive();

  /**
   * Report primary status.
   */
  public boolean isPrimary();

  /**
   * Set active status.
   */
  public void setActive(boolean active);

  /**
   * Shuts down the cluster server.
   */
  public void shutdown(boolean immediate);

}
