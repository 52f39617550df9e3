/*
 * Stands in for a persistence mechanism whose object lives on another node: persist forwards each
 * transaction to the held node, and processing locally throws a RuntimeException.
 */
package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.node.INode;

public class NodeStubMechanism implements IPersistenceMechanism {
        
	protected INode node_;
	protected String name_;
	
	public NodeStubMechanism(INode node, String name) {
		node_ = node;
		name_ = name;
	}

	public void persist(DistributedTransaction trans) {
		node_.send(trans);							
	}
	
	public void processssLocally(DistributedTransaction trans) {
		throw new RuntimeException("Local call for a remote object which should not happen");
	}

	
	public void destroy() {;}

	public void unload() {;}
}
