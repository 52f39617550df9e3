/*
 * Exposes the object registry to the command line. The constructor binds three shared static
 * commands to this instance and registers them. process answers each command id with a TableSet
 * built from the registry. Listing and state rows come from objectList, so the registry's own
 * RegisteredFIFOQueue is never shown. The dump command writes either every listed object or only
 * the object named by the first argument into the same table.
 */
package com.melnebex.util.cluster.persistence;

import com.melnebex.util.commandline.Command;
import com.melnebex.util.commandline.CommandLine;
import com.melnebex.util.commandline.ICommandLineProcessor;
import com.melnebex.util.text.table.TableSet;

/**
 *
 * The commandLine processor for the ObjectRegistry
 *
 */

public class ObjectRegistryCommandLineProcessor
    implements ICommandLineProcessor {

    public static final int LIST_OBJECTS = 60929;

    public static final int OBJECT_STATE = 60930;

    public static final int OBJECT_DUMP = 60931;

    private static Command []commands = {new Command(LIST_OBJECTS, "obj_list", "obj", "list all the objects in the registry", ""), new Command(OBJECT_STATE, "obj_state", "obj_s", "get the current state of the objects", ""), new Command(OBJECT_DUMP, "obj_dump", "obj_d", "get the current state of the objects", ""), };

    private CommandLine commandLine_;

    private ObjectRegistry registry_;

    /**
     *
     * Standard constructor which initializes the commands
     * @param registry the object registry
     *
     */

    public ObjectRegistryCommandLineProcessor(ObjectRegistry registry) {
	commandLine_ = CommandLine.getInstance();
	registry_ = registry;
	for (int t = 0; t < commands.length; t++) {
	    // The commands array is static, so each new processor rebinds the same Command objects to
	    // itself, and the last one constructed handles them all.
	    commands[t].processor_ = (ICommandLineProcessor)this;
	}
	commandLine_.register(commands);
    }

    /**
     *
     * process the actual command
     * @param command the command to process
     * @param args the arguments
     * @return the tableset of results
     *
     */

    public TableSet process(Command command, String []args) {
	TableSet results = new TableSet();
	switch (command.id_) {
	    case LIST_OBJECTS: {
		String []title = {"Name", "Type"};
		results.header(title);
		ObjectType []objects = registry_.objectList();
		for (int t = 0; t < objects.length; t++) {
		    String []data = {objects[t].getType()};
		    results.add(objects[t].name_, true, data);
		}
		break;
	    }

	    case OBJECT_STATE: {
		String []title = {"Name", "Type", "Hashcode"};
		results.header(title);
		ObjectType []objects = registry_.objectList();
		for (int t = 0; t < objects.length; t++) {
		    IPersistedObject obj = registry_.get(objects[t].name_);
		    String []data = {objects[t].getType(), "" + obj.hashCode()};
		    results.add(objects[t].name_, true, data);
		}
		break;
	    }

	    case OBJECT_DUMP: {
		IPersistedObject obj = null;
		// With no argument, every listed object dumps into the one shared table; otherwise only
		// args[0] is looked up, and any further arguments are ignored.
		if (args.length == 0) {
		    ObjectType []objects = registry_.objectList();
		    for (int t = 0; t < objects.length; t++) {
			obj = registry_.get(objects[t].name_);
			obj.dump(results);
		    }
		} else {
		    obj = registry_.get(args[0]);
		    // An unknown name yields a single failure row and returns at once.
		    if (obj == null) {
			results.add(args[0], false, "Failed to find the object");
			return results;
		    }
		    obj.dump(results);
		}
		break;
	    }

	    default:
		results.add(command.name_, false, "Unable to process command: " + command.name_);
		break;
	}
	return results;
    }
}
