/*
 * Carries one PersistentVector change, made of a command tag plus an optional object and index,
 * and serializes it compactly. writeExternal emits a spec tag saying which of object and index
 * follow. readExternal reads back exactly those fields.
 */
package com.melnebex.util.persistence;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Represents a command to be sent to the PersistentVector
 *
 */
public class VectorCommand implements Externalizable {

	static final long serialVersionUID = -2863577990162347573L;
	private int commandType;
    private Object obj;
    private int index;

    /**
     * Externalizable requires a public no-argument constructor so the object can be created before
     * readExternal fills it.
     */
    public VectorCommand() {
    }

    public VectorCommand(int aCommandType, Object anObject, int anIndex) {
        commandType = aCommandType;
        obj = anObject;
        index = anIndex;
    }

    public VectorCommand(int aCommandType) {
        this(aCommandType, null, 0);
    }

    public VectorCommand(int aCommandType, Object anObject) {
        this(aCommandType, anObject, 0);
    }

    public VectorCommand(int aCommandType, int anIndex) {
        this(aCommandType, null, anIndex);
    }

    public void readExternal(ObjectInput aIn)
            throws IOException, ClassNotFoundException {

        // Spec tags: 0 is type only, 1 is type and object, 2 is type and index, 3 is type, index
        // and object; fields not read keep their defaults, null and 0.
        int commandSpecification = aIn.readInt();
        if (commandSpecification == 0) {
            commandType = aIn.readInt();
        } else if (commandSpecification == 1) {
            commandType = aIn.readInt();
            obj = aIn.readObject();
        } else if (commandSpecification == 2) {
            commandType = aIn.readInt();
            index = aIn.readInt();
        } else if (commandSpecification == 3) {
            commandType = aIn.readInt();
            index = aIn.readInt();
            obj = aIn.readObject();
        }
    }

    public void writeExternal(ObjectOutput aOut) throws IOException {
        // A zero index and a null object are left out because they equal the defaults readExternal
        // leaves behind; for example, a REPLACE at index 0 with a string writes tag 1 and reads
        // back index 0.
        if (obj == null && index == 0) {
            aOut.writeInt(0);
            aOut.writeInt(commandType);
        } else if (index == 0 && obj != null) {
            aOut.writeInt(1);
            aOut.writeInt(commandType);
            aOut.writeObject(obj);
        } else if (index != 0 && obj == null) {
            aOut.writeInt(2);
            aOut.writeInt(commandType);
            aOut.writeInt(index);
        } else if (index != 0 && obj != null) {
            aOut.writeInt(3);
            aOut.writeInt(commandType);
            aOut.writeInt(index);
            aOut.writeObject(obj);
        }
    }

    public int getCommandType() {
        return commandType;
    }

    public Object getObject() {
        return obj;
    }

    public int getIndex() {
        return index;
    }
}
