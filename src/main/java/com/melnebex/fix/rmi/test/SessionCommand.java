/*
 * Command-line tool that starts, stops or resets one FIX session on a remote application. The
 * constructor does all the work: it looks the application up through RMI naming, prints its
 * configured connection points, picks the one whose external party matches the given comp id, and
 * sends the command to that connection's session manager. Every path ends the JVM with
 * System.exit, with status 1 on any failure and 0 on success.
 */
package com.melnebex.fix.rmi.test;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.rmi.ICameronFixApplication;
import com.melnebex.fix.rmi.ISessionManagerRemote;

import java.rmi.Naming;

public class SessionCommand {

	private ICameronFixApplication app;
	private IConnectionPoint[] connectionPoints;

	public static void usage() {
		System.out.println();
		System.out.println(" Usage:");
		System.out.println("   ...SessionCommand <app url> <comp id> [start | stop | reset]");
		System.out.println(" Example:");
		System.out.println("   ...SessionCommand //:1099/buy \"Fats Fast Market\" stop");
		System.out.println();
	}

	public SessionCommand(String[] args) {
		String appURL = args[0];
		String compID = args[1];
		String command = args[2];

		try {
			System.out.println("Connecting to " + appURL + "...");
			// Any lookup or remote failure exits here, so connectionPoints is always set before
			// the listing and search below.
			app = (ICameronFixApplication) Naming.lookup(appURL);
			connectionPoints = app.getConnectionPoints();
		} catch (Exception e) {
			System.err.println("Could not connect to " + appURL + " " + e.toString());
			System.exit(1);
		}
			System.out.println();
			System.out.println("Connected to " + appURL + ". Configured connections are ...");
			for (int i=0; i < connectionPoints.length; i++) {
				System.out.println("    " + connectionPoints[i]);
			}

		// The comp id must match the external party's "compid" attribute exactly, case included.
		IConnectionPoint point = findConnectionPoint(compID);
		if (point == null) {
			System.err.println("No connection found with TargetCompID = " + compID);
			System.exit(1);
		}
		try {
			ISessionManagerRemote mgr = app.getSessionManager(point);
			// Commands are compared ignoring case, so "STOP" works too; connectSession(true)
			// starts the session and connectSession(false) stops it, each with a reason text.
			if (command.equalsIgnoreCase("start")) {
				mgr.connectSession(true, "Started from SessionCommand");
			} else if (command.equalsIgnoreCase("stop")) {
				mgr.connectSession(false, "Stopped from SessionCommand");
			} else if (command.equalsIgnoreCase("reset")) {
				mgr.reset();
			} else {
				System.err.println("Unrecognised command - " + command);
				System.exit(1);
			}
		} catch (Exception e) {
			System.err.println("Problem performing command - " + command + ": " + e.toString());
			System.exit(1);
		}
		System.out.println();
		System.out.println("Done.");
		System.exit(0);
	}


	/**
	 * Scans in array order and returns the first match, or null when no connection point matches.
	 */
	private IConnectionPoint findConnectionPoint(String compID) {
		for (int i=0; i < connectionPoints.length; i++) {
			IConnectionPoint point = connectionPoints[i];
			if (compID.equals((String) point.getExternalParty().getAttribute("compid"))) {
				return point;
			}
		}
		return null;
	}



	/**
		 * Requires 3 parameters - the app url, the comp id and the command
		 */
	public static void main(String args[]) {
		// Fewer than three arguments prints usage and exits with status 0; any arguments after the
		// third are ignored.
		if (args.length < 3) {
			usage();
			System.exit(0);
		}
		
		new SessionCommand(args);
	}
}
