package com.melnebex.util.cluster;

/**
 * Contains a singleton instance of a cluster server, in case you need access to the
 * cluster service at some points in the code.
 * To use this, the instance member must be set.
 */
public class ClusterHandle {
  /**
   * getInstance() returns null until setInstance() is called. The field is not volatile, so
   * visibility across threads depends on external synchronization.
   */
  private static IClusterServer instance_;

  public static final IClusterServer getInstance() {
    return instance_;
  }

  public static final void setInstance(IClusterServer instance) {
    instance_ = instance;
  }

}
