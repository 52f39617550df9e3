package com.melnebex.fix;

import com.melnebex.fix.util.IConnectionPointMatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of <code>IConnectionPointRegistry</code> where the
 * <code>find()</code> does an iterative search through all connection points
 * already in the registry for a match.
 */
public class IterativeMatchingConnectionPointRegistry implements IConnectionPointRegistry {
    /**
     * map of known client connection points
     */
    private final Map registry = new HashMap();
    /**
     * match function which is injected into this object.
     */
    private final IConnectionPointMatcher matcher;

    /**
     * Constructor taking the connection point matching algorithm to use in the
     * <code>find()</code> method of this registry.
     *
     * @param matcher match algorithm to use.
     */
    public IterativeMatchingConnectionPointRegistry(IConnectionPointMatcher matcher) {
        this.matcher = matcher;
    }

    /**
     * Registers an {@link IConnectionPoint} which agents use to an ID.
     *
     * @param clientConnectionPoint connection point of FIX client
     * @param id                    ID of FIX client
     */
    public synchronized void register(IConnectionPoint clientConnectionPoint, Object id) {
        this.registry.put(clientConnectionPoint, id);
    }

    /**
     * Deregisters an {@link IConnectionPoint} which agents use.
     *
     * @param clientConnectionPoint connection point of FIX client
     */
    public synchronized void deregister(IConnectionPoint clientConnectionPoint) {
        this.registry.remove(clientConnectionPoint);
    }

    /**
     * Resolve the ID using the matching algorithm given at creation.
     * match the inBoundclientConnectionPoint to a registered
     * client to this server.  If there is not match <code>null</code>
     * is returned.  If a client connection point is found the registered
     * clients ID is returned.
     *
     * @param inboundConnectionPoint connection point to match.
     *
     * @return ID associated with the client connection point if a match
     *         is found.
     */
    public synchronized Object find(IConnectionPoint inboundConnectionPoint) {
        Object answer = null;
        Map.Entry clientEntry;
        IConnectionPoint clientConnectionPoint;
        Set clientSet = this.registry.entrySet();
        java.util.Iterator clientIt = clientSet.iterator();
        // search all registered client for a match.
        while (clientIt.hasNext()) {
            clientEntry = (Map.Entry) clientIt.next();
            clientConnectionPoint = (IConnectionPoint) clientEntry.getKey();
            if (this.matcher.match(clientConnectionPoint, inboundConnectionPoint)) {
                answer = clientEntry.getValue();
                break;
            }
        }
        return answer;
    }
}
