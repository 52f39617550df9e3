package com.melnebex.fix;

/**
 * This is a utility class useful for determining permissions for certain actions available in the user interface.
 * It has public static final strings of permissions for actions on the applications,
 * sessions, connection points, and the server level.
 */
public class Actions {

  /**
   * Permission to make this application in a cluster the primary
   */
  public static final String ACTION_APPLICATION_MAKE_PRIMARY         = "application.MakePrimary";
  /**
   * Permission to reload the configuration
   */
  public static final String ACTION_APPLICATION_RELOAD_CONFIG        = "application.ReloadConfiguration";
  /**
   * Permission to send a commandline command to the application
   */
  public static final String ACTION_APPLICATION_SEND_COMMAND         = "application.SendCommand";
  /**
   * Permission to shut down the application
   */
  public static final String ACTION_APPLICATION_SHUT_DOWN            = "application.ShutDown";

  /**
   * Permission to activate the session scheduling
   */
  public static final String ACTION_SESSION_ACTIVATE                 = "session.Activate";
  /**
   * Permission to add your own message processor to the session
   */
  public static final String ACTION_SESSION_ADD_MESSAGE_PROCESSOR    = "session.AddMessageProcessor";
  /**
   * Permission to block the session scheduling
   */
  public static final String ACTION_SESSION_BLOCK                    = "session.Block";
  /**
   * Permission to deactivate the session scheduling
   */
  public static final String ACTION_SESSION_DEACTIVATE               = "session.Deactivate";
  /**
   * Permission to disconnect a session
   */
  public static final String ACTION_SESSION_DISCONNECT               = "session.Disconnect";
  /**
   * Permission to edit the session configuration
   */
  public static final String ACTION_SESSION_EDIT_CONFIG              = "session.EditConfig";
  /**
   * Permission to log off the session
   */
  public static final String ACTION_SESSION_LOGOFF                   = "session.Logoff";
  /**
   * Permission to log on the session
   */
  public static final String ACTION_SESSION_LOGON                    = "session.Logon";
  /**
   * Permission to reset the session
   */
  public static final String ACTION_SESSION_RESET                    = "session.Reset";
  /**
   * Permission to reload the session configuration
   */
  public static final String ACTION_SESSION_RELOAD_CONFIG            = "session.ReloadConfig";
  /**
   * Permission to remove the session from the application
   */
  public static final String ACTION_SESSION_REMOVE                   = "session.Remove";
  /**
   * Permission to set the sequence numbers of the session
   */
  public static final String ACTION_SESSION_SET_SEQ                  = "session.SetSequenceNumbers";
  /**
   * Permission to unblock the session
   */
  public static final String ACTION_SESSION_UNBLOCK                  = "session.Unblock";
  /**
   * Permission to turn off session construction mode
   */
  public static final String ACTION_SESSION_UNDER_CONSTRUCTION_OFF   = "session.UnderConstructionOff";
  /**
   * Permission to turn on session construction mode
   */
  public static final String ACTION_SESSION_UNDER_CONSTRUCTION_ON    = "session.UnderConstructionOn";
  /**
   * Permission to view the session configuration
   */
  public static final String ACTION_SESSION_VIEW_CONFIG              = "session.ViewConfig";

  /**
   * Permission to activate a message processor
   */
  public static final String ACTION_MESSAGE_PROCESSOR_ACTIVATE       = "messageProcessor.Activate";
  /**
   * Permission to close a message processor
   */
  public static final String ACTION_MESSAGE_PROCESSOR_CLOSE          = "messageProcessor.Close";
  /**
   * Permission to edit a message processor
   */
  public static final String ACTION_MESSAGE_PROCESSOR_EDIT_CONFIG    = "messageProcessor.EditConfig";
  /**
   * Permission to move a message processor
   */
  public static final String ACTION_MESSAGE_PROCESSOR_MOVE           = "messageProcessor.Move";
  /**
   * Permission to open a message processor
   */
  public static final String ACTION_MESSAGE_PROCESSOR_OPEN           = "messageProcessor.Open";
  /**
   * Permission to refresh a message processor
   */
  public static final String ACTION_MESSAGE_PROCESSOR_REFRESH        = "messageProcessor.Refresh";
  /**
   * Permission to remove a message processor
   */
  public static final String ACTION_MESSAGE_PROCESSOR_REMOVE         = "messageProcessor.Remove";
  /**
   * Permission to set an attribute on a message processor
   */
  public static final String ACTION_MESSAGE_PROCESSOR_SET_ATTRIBUTE  = "messageProcessor.SetAttribute";

  /**
   * Permission to add a session to the application
   */
  public static final String ACTION_SERVER_ADD_SESSION               = "server.AddSession";
  /**
   * Permission to send commandline commands to the application.
   */
  public static final String ACTION_SERVER_COMMANDLINE               = "server.Commandline";
  /**
   * Permission to edit the configuration
   */
  public static final String ACTION_SERVER_EDIT_CONFIG               = "server.EditConfig";
  /**
   * Permission to reload the configuration
   */
  public static final String ACTION_SERVER_RELOAD_CONFIG             = "server.ReloadConfig";
  /**
   * Permission to shut down the application
   */
  public static final String ACTION_SERVER_SHUTDOWN                  = "server.ShutDown";

  /**
   * Permission to make this application within a cluster the primary application
   */
  public static final String ACTION_CLUSTER_MAKE_PRIMARY             = "cluster.MakePrimary";
  /**
   * Permission to shut down all the applications within the cluster
   */
  public static final String ACTION_CLUSTER_SHUTDOWN                 = "cluster.ShutDown";

  /**
   * Lists every permission constant above, in declaration order, 35 entries in all. A new constant
   * is not part of this list unless it is also added here. Each value is a dotted "scope.Action"
   * name whose prefix is application, session, messageProcessor, server or cluster. Entries with
   * similar descriptions are still separate names: "application.ShutDown" and "server.ShutDown"
   * are different strings, as are "application.MakePrimary" and "cluster.MakePrimary", so code
   * matching on one does not match the other.
   */
  public final static String[] allActions = {
    ACTION_APPLICATION_MAKE_PRIMARY,
    ACTION_APPLICATION_RELOAD_CONFIG,
    ACTION_APPLICATION_SEND_COMMAND,
    ACTION_APPLICATION_SHUT_DOWN,
    ACTION_SESSION_ACTIVATE,
    ACTION_SESSION_ADD_MESSAGE_PROCESSOR,
    ACTION_SESSION_BLOCK,
    ACTION_SESSION_DEACTIVATE,
    ACTION_SESSION_DISCONNECT,
    ACTION_SESSION_EDIT_CONFIG,
    ACTION_SESSION_LOGOFF,
    ACTION_SESSION_LOGON,
    ACTION_SESSION_RESET,
    ACTION_SESSION_RELOAD_CONFIG,
    ACTION_SESSION_REMOVE,
    ACTION_SESSION_SET_SEQ,
    ACTION_SESSION_UNBLOCK,
    ACTION_SESSION_UNDER_CONSTRUCTION_OFF,
    ACTION_SESSION_UNDER_CONSTRUCTION_ON,
    ACTION_SESSION_VIEW_CONFIG,
    ACTION_MESSAGE_PROCESSOR_ACTIVATE,
    ACTION_MESSAGE_PROCESSOR_CLOSE,
    ACTION_MESSAGE_PROCESSOR_EDIT_CONFIG,
    ACTION_MESSAGE_PROCESSOR_MOVE,
    ACTION_MESSAGE_PROCESSOR_OPEN,
    ACTION_MESSAGE_PROCESSOR_REFRESH,
    ACTION_MESSAGE_PROCESSOR_REMOVE,
    ACTION_MESSAGE_PROCESSOR_SET_ATTRIBUTE,
    ACTION_SERVER_ADD_SESSION,
    ACTION_SERVER_COMMANDLINE,
    ACTION_SERVER_EDIT_CONFIG,
    ACTION_SERVER_RELOAD_CONFIG,
    ACTION_SERVER_SHUTDOWN,
    ACTION_CLUSTER_MAKE_PRIMARY,
    ACTION_CLUSTER_SHUTDOWN
  };
}
