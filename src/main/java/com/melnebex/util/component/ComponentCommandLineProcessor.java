/*
 * Handles the component commands of the shared command line. When the class loads, it builds one
 * Command per operation, points each at the single instance and registers them with CommandLine,
 * which later calls process with the chosen command and its argument strings. process resolves the
 * arguments to registered components through matchComponents, applies the operation to each one
 * and returns a TableSet with one row per component, or one per attribute for the properties
 * command. An argument that names no component, or more than one, leaves a null slot and produces
 * an "Unknown ID" row; the command still goes on with the other components.
 */
package com.melnebex.util.component;

import com.melnebex.util.commandline.Command;
import com.melnebex.util.commandline.CommandLine;
import com.melnebex.util.commandline.ICommandLineProcessor;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.text.table.TableSet;

import java.util.Enumeration;

/**
 * Command line processor for handling changing the state and properties of 
 * IComponent objects.
 * <p>
 * Commands supported are: 
 * <code>
 * 61185: c_list.<br>
 * 61186: c_activate.<br>
 * 61187: c_de_activate.<br>
 * 61188: c_open.<br>
 * 61189: c_close.<br>
 * 61190: c_refresh.<br>
 * 61191: c_properties.<br>
 * </code>
 */
public class ComponentCommandLineProcessor 
implements ICommandLineProcessor
{
    // codes for these commands must be unique
    /**
     *
     */
    public static final int COMP_LIST               = 61185;   // (c_list): list all of the registered components
    /**
     *
     */
    public static final int COMP_ACTIVATE           = 61186;   // (c_activate): <name | all> setComponentActive(true)
    /**
     *
     */
    public static final int COMP_DE_ACTIVATE        = 61187;   // (c_de_activate): <name | all> setComponentActive(false)
    /**
     *
     */
    public static final int COMP_OPEN               = 61188;   // (c_open): <name | all> call openComponent()
    /**
     *
     */
    public static final int COMP_CLOSE              = 61189;   // (c_close): <name | all> call closeComponent()
    /**
     *
     */
    public static final int COMP_REFRESH            = 61190;   // (c_refresh): <name | all> call refreshComponent()
    /**
     *
     */
    public static final int COMP_PROPS           = 61191;   // (c_properties): <name | all> list the components properties

    /**
     * Each entry pairs a code with a full name, a short alias and a help text, and the codes must
     * differ because process switches on them. This array must stay above instance below: static
     * fields are set in textual order, and the constructor reads it.
     */
    private static Command[] commands            =
    {
        new Command(COMP_LIST       , "c_list"          , "c_l", "list all of the registered components", ""),
        new Command(COMP_ACTIVATE   , "c_activate"      , "c_a", "<name | all> setComponentActive(true)", ""),
        new Command(COMP_DE_ACTIVATE, "c_de_activate"   , "c_d", "<name | all> setComponentActive(false)", ""),
        new Command(COMP_OPEN       , "c_open"          , "c_o", "<name | all> call openComponent()", ""),
        new Command(COMP_CLOSE      , "c_close"         , "c_c", "<name | all> call closeComponent()", ""),
        new Command(COMP_REFRESH    , "c_refresh"       , "c_r", "<name | all> call refreshComponent()", ""),
        new Command(COMP_PROPS      , "c_properties"    , "c_p", "<name | all> list the components properties", ""),
    };
   
    /**
     * Created eagerly when the class is initialized, so the commands are registered as soon as
     * anything touches this class, for example ComponentManager's constructor calling getInstance.
     */
    private static ComponentCommandLineProcessor instance = new ComponentCommandLineProcessor();
    
    /**
     * The class object is resolved through loadClass on first use and cached in the static field
     * declared at the end of the class.
     */
    private ILogger logger_ = LoggerManager.getLogger(componentCommandLineProcessorClass == null ? (componentCommandLineProcessorClass = loadClass("com.melnebex.util.component.ComponentCommandLineProcessor")) : componentCommandLineProcessorClass);

        
    //-------------------------------------------------------------------------

    /**
     * ComponentCommandLineProcessor is a singleton.
     */
    private ComponentCommandLineProcessor()
    {
        // register all the commands with the command line class
        for (int x = 0; x < commands.length; x++)
            commands[x].processor_ = this; 
        
        // Registration comes after the loop, so every command already carries this instance as its
        // processor by the time CommandLine holds it.
        CommandLine.getInstance().register(commands);
    }

    /**
     * Gets the single instance of com.melnebex.util.component.ComponentCommandLineProcessor
     */
    public static ComponentCommandLineProcessor getInstance()
    {
        return instance;
    }

    //-------------------------------------------------------------------------

    private IComponent[] matchComponents(String[] strings)
    {
        // A fresh array from ComponentManager, newest registration first, so components closed or
        // unregistered while process runs do not disturb its loops.
        IComponent[] components = ComponentManager.getInstance().getAllRegisteredComponents();

        // No arguments, or a first argument of "all" in any letter case, selects every registered
        // component. Only the first argument is checked for "all", and ids are otherwise compared
        // case-sensitively.
        if (strings.length == 0 || strings[0].toLowerCase().equals("all"))
            return components;
        
        // otherwise get a match; an id matched by more than one component gives null

        String[] attributes = new String[components.length];
        // Each id is read once up front, so the nested loop below compares strings only.
        for (int x = 0; x < components.length; x++)
            attributes[x] = (String)components[x].getAttribute("id");

        // Result slots line up with the arguments: slot x answers strings[x] and stays null when
        // no id equals it.
        IComponent[] matchedComponents = new IComponent[strings.length];
        for (int x = 0; x < matchedComponents.length; x++)
        {
            boolean matched = false;
            // A second component with the same id clears the slot while matched stays true, so
            // later duplicates keep it null. For example, ids a, b, a with arguments b, a, x give
            // the slots [b, null, null].
            for (int y = 0; y < attributes.length; y++) 
            {
                if (attributes[y].equals(strings[x]))
                    if (!matched)
                    {
                        matchedComponents[x] = components[y]; 
                        matched = true;
                    }
                    else
                        matchedComponents[x] = null;
            }
        }
        
        return matchedComponents;
    }

    private void addUnknownIDResult(TableSet tableSet, String[] strings, int index)
    {
        // An index past the end of the argument list is labelled null instead of throwing.
        tableSet.add(index < strings.length ? strings[index] : null,
                     false,
                     "Unknown ID");
    }
    
    /**
     * Carries out the command on the components named in the arguments.
     */
    public TableSet process(Command command, String[] strings)
    {
        TableSet out = new TableSet();

        // Matched once before the switch, so every branch works on the same snapshot and the same
        // slot-to-argument alignment.
        IComponent[] components = matchComponents(strings);
            
        // The Name/Active pair is shared by every branch except properties and the default case.
        String[] headers = {"Name", "Active"};
        
        switch (command.id_)
        {
            // Lists the matched components with their active flag; with no arguments this is every
            // registered component.
            case COMP_LIST:  
            {
                out.header(headers);
                for (int x = 0; x < components.length; x++)
                {
                    if (components[x] == null)
                        addUnknownIDResult(out, strings, x);
                    else
                        out.add((String)components[x].getAttribute("id"),
                                true,
                                components[x].isComponentActive() + "");
                }
                break;
            }
   
            case COMP_ACTIVATE:  
            {
                out.header(headers);
                for (int x = 0; x < components.length; x++)
                {
                    if (components[x] == null)
                        addUnknownIDResult(out, strings, x);
                    else
                    {
                        // A failure is logged and reported as a row with a false flag and the
                        // current active state, and the loop goes on to the next component.
                        try
                        {
                            components[x].setComponentActive(true);
                            // The active column is read after the call, so it shows the state the
                            // component actually reached.
                            out.add(components[x].getAttribute("id").toString(),
                                    true,
                                    components[x].isComponentActive() + "");
                        }
                        catch (Exception e)
                        {
                            logger_.warn("Failed to set " + components[x].getAttribute("id") + " to Active:" + e, e);
                            out.add(components[x].getAttribute("id").toString(),
                                    false,
                                    components[x].isComponentActive() + "");
                        }
                    }
                }
                break;
            }
    
            // Same as the activate branch, but with false.
            case COMP_DE_ACTIVATE: 
            {
                out.header(headers);
                for (int x = 0; x < components.length; x++)
                {
                    if (components[x] == null)
                        addUnknownIDResult(out, strings, x);
                    else
                    {                
                        try
                        {
                            components[x].setComponentActive(false);
                            out.add(components[x].getAttribute("id").toString(),
                                    true,
                                    components[x].isComponentActive() + "");
                        }
                        catch (Exception e)
                        {
                            logger_.warn("Failed to set " + components[x].getAttribute("id") + " to Active:" + e, e);
                            out.add(components[x].getAttribute("id").toString(),
                                    false,
                                    components[x].isComponentActive() + "");
                        }
                    }
                }
                break;
            }
                   
            case COMP_OPEN:        
            {
                out.header(headers);
                for (int x = 0; x < components.length; x++)
                {
                    if (components[x] == null)
                        addUnknownIDResult(out, strings, x);
                    else
                    {                
                        try
                        {
                            // The return value of openComponent, the previous open state, is
                            // dropped; the row reports the active flag, not the open state.
                            components[x].openComponent();
                            out.add(components[x].getAttribute("id").toString(),
                                    true,
                                    components[x].isComponentActive() + "");
                        }
                        catch (Exception e)
                        {
                            logger_.warn("Failed to open " + components[x].getAttribute("id") + e, e);
                            out.add(components[x].getAttribute("id").toString(),
                                    false,
                                    components[x].isComponentActive() + "");
                        }
                    }
                }
                break;
            }
                   
            case COMP_CLOSE:       
            {
                out.header(headers);
                for (int x = 0; x < components.length; x++)
                {
                    if (components[x] == null)
                        addUnknownIDResult(out, strings, x);
                    else
                    {                
                        try
                        {
                            // Closing a ComponentHelper also unregisters it from ComponentManager.
                            // The loop is unaffected because it walks the snapshot array taken by
                            // matchComponents.
                            components[x].closeComponent();
                            out.add(components[x].getAttribute("id").toString(),
                                    true,
                                    components[x].isComponentActive() + "");
                        }
                        catch (Exception e)
                        {
                            logger_.warn("Failed to close " + components[x].getAttribute("id") + e, e);
                            out.add(components[x].getAttribute("id").toString(),
                                    false,
                                    components[x].isComponentActive() + "");
                        }
                    }
                }
                break;
            }
                   
            case COMP_REFRESH:     
            {
                out.header(headers);
                for (int x = 0; x < components.length; x++)
                {
                    if (components[x] == null)
                        addUnknownIDResult(out, strings, x);
                    else
                    {                
                        try
                        {
                            // Refresh rows, like the others, report only success and the active
                            // flag.
                            components[x].refreshComponent();
                            out.add(components[x].getAttribute("id").toString(),
                                    true,
                                    components[x].isComponentActive() + "");
                        }
                        catch (Exception e)
                        {
                            logger_.warn("Failed to refresh " + components[x].getAttribute("id") + e, e);
                            out.add(components[x].getAttribute("id").toString(),
                                    false,
                                    components[x].isComponentActive() + "");
                        }
                    }
                }
                break;
            }
                   
            case COMP_PROPS:    
            {
                // Uses three columns instead of the Name/Active pair, with one row per attribute.
                String[] propHeaders = {"Component", "Attribute", "Value"};
                
                out.header(propHeaders);
                for (int x = 0; x < components.length; x++)
                {
                    if (components[x] == null)
                        addUnknownIDResult(out, strings, x);
                    else
                    {                
                        try
                        {
                            // The names come from the component's own attribute table, so the row
                            // count per component equals its number of attributes.
                            Enumeration propEnumeration = components[x].getAttributeNames();
                            while (propEnumeration.hasMoreElements())
                            {
                                String[] pair = new String[2];
                                pair[0] = (String)propEnumeration.nextElement();
                                // Values become text through toString. Any exception ends this
                                // component's listing, and the rows already added for it stay in
                                // the table ahead of the failure row.
                                pair[1] = components[x].getAttribute(pair[0]).toString();
                                out.add(components[x].getAttribute("id").toString(),
                                        true,
                                        pair);
                            }
                        }
                        catch (Exception e)
                        {
                            logger_.warn("Failed to get properties " + components[x].getAttribute("id") + e, e);
                            out.add(components[x].getAttribute("id").toString(),
                                    false,
                                    components[x].isComponentActive() + "");
                        }
                    }
                }
                break;
            }
                   
            // Any other command id goes, with the same arguments, to each matched component that
            // is itself an ICommandLineProcessor, and the tables it returns are merged into out.
            // No header is set here, and components without that interface add no row.
            default:        
            {
                for (int x = 0; x < components.length; x++)
                {
                    if (components[x] == null)
                        addUnknownIDResult(out, strings, x);
                    else
                    {                
                        try
                        {
                            if (components[x] instanceof ICommandLineProcessor)
                                out.add(((ICommandLineProcessor)components[x]).process(command, strings));
                        }
                        catch (Exception e)
                        {
                            // A component that throws gets a false row naming the command, and the
                            // remaining components are still processed.
                            logger_.warn("Failed to process " + command + " on " + components[x].getAttribute("id") + ": " + e, e);
                            out.add(components[x].getAttribute("id").toString(),
                                    false,
                                    command + " failed");
                        }
                    }
                }
            }
        }
           
        return out;
    }

    /**
     * Holds the class object for the logger initializer above; it has no initializer of its own,
     * so it is filled on first use.
     */
    static Class componentCommandLineProcessorClass;
    static Class loadClass(String name)
    {
        try
        {
            // A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so the
            // field initializers that call this need no try block.
            return Class.forName(name);
        }
        catch (ClassNotFoundException x)
        {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
