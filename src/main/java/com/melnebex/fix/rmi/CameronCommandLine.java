/*
 * Runs a console for a remote application reached over Java RMI, using two threads that share the
 * commandLines map. An ApplicationMonitor looks the application up by URL and stores its
 * ICommandLine in the map. It then pings the application every minute and removes the entry when a
 * call fails. The console thread's run loop waits until the map holds an entry for appUrl. It then
 * either sends the single command given on the command line or reads commands from standard input,
 * printing the TableSet each one returns, and it ends the whole process with System.exit.
 */
package com.melnebex.fix.rmi;

import com.melnebex.util.commandline.rmi.ICommandLine;
import com.melnebex.util.commandline.rmi.IHasCommandLine;
import com.melnebex.util.text.table.TableSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;


/**
 * Creating an instance is enough to run the console, since the constructor starts both threads
 * itself.
 */
public class CameronCommandLine extends Thread {

    /**
     * The reader over System.in must exist before start() is called, because run() reads from it
     * as soon as a connection appears. The monitor starts first so the lookup begins while the
     * console waits.
     */
    public CameronCommandLine(String url, int cnt, String cmd) {
        appUrl = url;
        this.cmd = cmd;
        attempts = cnt;
        in = new BufferedReader(new InputStreamReader(System.in));
        ApplicationMonitor appMon = new ApplicationMonitor(this, appUrl);
        appMon.start();
        start();
    }

    /**
     * Returns null until the monitor has connected, and again after it drops a connection; run()
     * treats null as not connected.
     */
    ICommandLine getCommandLine(String url) {
        return (ICommandLine)commandLines.get(url);
    }

    public void run() {
        boolean flag = true;
        int count = 0;
        while (flag) {
            try {
                // Check to see if we are connected before we try to process
                // commands. If not, wait for a connection.
                if (getCommandLine(appUrl) == null) {
                    // Each wait lasts a tenth of connectRetryMilliseconds and count goes up once
                    // per wait, so count / 10 is the number of full retry intervals spent. With
                    // attempts 3 and the default 10000 ms, each wait is 1000 ms and the loop gives
                    // up once count reaches 30, about 30 seconds. An attempts value of 0 never
                    // gives up.
                    if (attempts > 0 && count / 10 >= attempts) {
                        flag = false;
                    }
                    else {
                        Thread.sleep(this.connectRetryMilliseconds / 10);
                    }
                    count++;
                } 
                else {
                    String s = null;
                    // A command from the command line is sent once and flag is cleared, so the
                    // loop ends after this pass and the process exits.
                    if (this.cmd != null) {
                        s = this.cmd;
                        System.out.println("issuing cmd:" + this.cmd);
                        flag = false;
                    }
                    else {
                        System.out.print(appUrl + ">");
                        try {
                            // readLine returns null at end of input, which ends the loop below.
                            s = in.readLine();
                        } 
                        catch (IOException ex) {
                            System.out.println("IOException encountered. Terminating.");
                            System.exit(0);
                        }

                        // 'exit' is refused here; 'quit' shuts down this program.
                        if ("exit".equalsIgnoreCase(s)) {
                            System.out.println("use 'quit' or ctrl-C to exit commandLine.");
                            System.out.println("use 'shutdown' to send 'exit' command to engine.");
                            continue;
                        }

                        if ("quit".equalsIgnoreCase(s)) {
                            System.exit(0);
                        }
                    }

                    // shutdown remote application.
                    if ("shutdown".equalsIgnoreCase(s)) {
                        s = "exit";
                    }

                    if (s == null) {
                        flag = false;
                    }
                    else if (s.length() != 0) {
                        // The command line is fetched again because the monitor may have removed
                        // the entry while the console was blocked in readLine.
                        ICommandLine cmdline = getCommandLine(appUrl);
                        if (cmdline == null) {
                            System.out.println("Still attempting connection to " + appUrl);
                        } 
                        else {
                            TableSet tableSet = cmdline.processCommand(s);
                            System.out.println(tableSet);
                        }
                    } 
                    else {
                        // Empty input: just show help.
                        System.out.println("Press ? or help for more information. Ctrl C to exit.");
                    }
                }
            } 
            catch (Exception e) {
                // Any failure, including a RemoteException from processCommand, is printed and the
                // loop goes on. With a one-shot command flag is already false, so the process
                // still exits.
                e.printStackTrace();
            }
        }// End of while loop

        System.out.println("terminating.");
        // Exiting the VM also stops the monitor thread, which would otherwise keep running.
        System.exit(0);
    }

    int attempts = 0;
    /**
     * Shared by both threads and keyed by application URL; the synchronized wrapper makes each
     * put, get and remove atomic.
     */
    Map commandLines = Collections.synchronizedMap(new HashMap());
    String appUrl;
    private BufferedReader in;
    String cmd;
    long connectRetryMilliseconds = 10000;  // Retry connection every 10 seconds.
    long pingApplicationMilliseconds = 60000;  // Make sure the app is still alive every minute.

    /**
     * Monitor an Application and keep its remote CommandLine up to date.
     */
    static class ApplicationMonitor extends Thread {
        /**
         * The monitor starts disconnected, so the first pass of run() makes a lookup right away.
         */
        public ApplicationMonitor(CameronCommandLine owner, String url) {
            this.owner = owner;
            app = null;
            connected = false;
            running = true;
            appUrl = url;
        }

        public void run() {
            try {
                while (running) {
                    if (!connected) {
                        System.out.print("Connecting to " + appUrl + "...");
                        try {
                            // NotBoundException means the registry answered but nothing is bound
                            // under that name yet; that case retries every
                            // connectRetryMilliseconds without printing a trace.
                            app = (IHasCommandLine)Naming.lookup(appUrl);
                            app.getCommandLine(null);
                            System.out.println("Connected to " + appUrl);
                            ICommandLine commandLine = app.getCommandLine(null);
                            // Publishing the command line into the shared map is what lets the
                            // console loop stop waiting.
                            owner.commandLines.put(appUrl, commandLine);
                            connected = true;
                        } 
                        catch (NotBoundException ex) {
                            Thread.sleep(owner.connectRetryMilliseconds);
                        } 
                        catch (RemoteException ex2) {
                            System.out.println();
                            ex2.printStackTrace();
                            Thread.sleep(owner.connectRetryMilliseconds);
                        }
                    } 
                    else try {
                        // This works as a liveness ping: the result is not used, only whether the
                        // remote call throws.
                        ICommandLine commandLine = app.getCommandLine(null);
                        Thread.sleep(owner.pingApplicationMilliseconds);
                    } 
                    catch (Exception ex3) {
                        System.out.println();
                        System.out.println("Lost connection to " + appUrl + ": " + ex3.getMessage());
                        // Removing the entry sends the console back into its waiting branch until
                        // the next successful lookup.
                        owner.commandLines.remove(appUrl);
                        connected = false;
                    }
                }
            } 
            catch (Exception ex4) {
                // This catch is reached by failures the inner handlers don't catch, such as a
                // malformed URL or an interrupted sleep. The monitor thread then ends and makes no
                // further connection attempts.
                System.out.println();
                ex4.printStackTrace();
                System.out.println("Fatal error connecting to " + appUrl);
            }
        }

        IHasCommandLine app;
        String appUrl;
        boolean connected;
        boolean running;
        private final CameronCommandLine owner;
    }


    /**
     * With arguments //host:1099/app -tries 5 status, attempts is 5, index is 3 and the command is
     * status. With //host:1099/app status, attempts is 0 and the command is status. -tries is only
     * recognised when a value follows it, and a count that is not a number reaches the catch and
     * exits with status 1.
     */
    public static void main(String args[]) {
        // Prints usage and returns when the application URL is missing.
        if (args.length < 1) {
            System.out.println("");
            System.out.println("");
            System.out.println("Usage: CameronCommandLine <app url> [-tries <count>] [<command>]");
            System.out.println("<app url> is in the form //[<host>][:<port>]/<name>  tries of '0' means infinite retries");
            System.out.println("");
            return;
        }
        int attempts = 0;
        int index = 1;
        try {
            String appURL = args[0];
            if (args.length > 2 && args[1].equals("-tries")) {
                attempts = Integer.parseInt(args[2]);
                index += 2;
            }

            // Only the one argument after the URL and options is used as the command.
            String cmd = (args.length > index) ? args[index] : null;
            new CameronCommandLine(appURL, attempts, cmd);
        } 
        catch (Exception exc) {
            exc.printStackTrace();
            System.exit(1);
        }
    }
}
