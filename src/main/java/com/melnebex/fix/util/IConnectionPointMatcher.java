package com.melnebex.fix.util;

import com.melnebex.fix.IConnectionPoint;

import java.util.Map;

/**
 * Interface for matching based on connection point using different levels of specificity. Can create
 * different implementations for different FIX connection point grain approaches, and use them in receivers
 * and client applications.
 */


public interface IConnectionPointMatcher {
  /**
   * Does the inbound connectionPoint point at the resultConnectionPoint?
   *
   * @param inboundConnectionPoint  The connection point in the inbound message.
   * @param resultConnectionPoint   A possibly-matching connection point.
   * @return <b>true</b> When the resultConnectionPoint matches the inbound connection point, according
   * to the implementation of the matcher.
   */
  boolean match(IConnectionPoint inboundConnectionPoint, IConnectionPoint resultConnectionPoint);


  /**
   * Return the best match of the connectionPoint with the given map of stuff
   * using the implementation-specific version of match().
   *
   * @param map                The initial or pre-populated map with "stuff" to search against the connectionPoint.
   * @param connectionPoint    The inbound connection point.
   * @return The object when the implemented match() finds one, or null otherwise.
   */
  Object getObjectFromMapByConnectionPoint(Map map, IConnectionPoint connectionPoint);

}
