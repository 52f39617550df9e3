package com.melnebex.fix.selector;

import com.melnebex.fix.configuration.FieldInfo;
import com.melnebex.fix.configuration.FieldInfos;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.message.MessageFields;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.IMessage;
import com.melnebex.util.messaging.MessageEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Operates on a MessageEvent, evaluating the tags configured in the
 * 'selection' attribute to determine whether the selector selects
 * the event.
 *  
 */
public class SelectByTagValue extends SelectorBase {
    public static final String DELIM_KEY = "delim";
    public static final String SELECTION_KEY = "selection";
    private static final String ANYOF_FUNC = "anyOf(";
    private static final String EMPTY_MATCH_VAL = "<empty>";  // special key to match on not present (well, empty spec is same as not present anyway)
    private static ILogger logger = LoggerManager.getLogger(SelectByTagValue.class);

    private String selection = null;
    private String delim = " ";    // use a space as default separator
    
    // collection contains Key, List of String
    private HashMap selectorTags = null;
    
    // Since the selector values can be changed while the selector is open and
    // running the selector,  we need to make sure we don't allow a partially
    // populated HashMap to get used while it is being updated.
    private HashMap pendingSelectorTags = null;


    /**
     * The key is either a positive tag number or a field name resolved through FieldInfos to a
     * positive tag. Zero, negative or unknown keys, and names whose tag is not a positive integer,
     * throw IllegalArgumentException. A later entry for the same tag replaces the earlier list.
     */
    private void addSelection(String key, String val) throws IllegalArgumentException {

        logger.debug("addSelection() key:" + key + " val:" + val);
        Integer whichTag;  // will be integer - same value as Field.getNumberTag()

        // See if the key is a numeric tag
        int number = 0;
        try {
            // A parse failure leaves number at 0, which sends the key on to the name lookup.
            number = Integer.parseInt(key);
        } catch (NumberFormatException e) {
        }

        if (number > 0) {
            whichTag = new Integer(number);
        } else {
            FieldInfo count = FieldInfos.getInstance().getFieldInfoByName(key);
            if (count != null) {
                try {
                    number = Integer.parseInt(count.getTag());
                } catch (NumberFormatException e) {
                }
            }
            if (number > 0) {
                whichTag = new Integer(number);
            } else {
                throw new IllegalArgumentException("TagSelector requires tag values to be well known names or integers.  Tag:" + key);
            }

        }
        // This writes only to the pending map; the live selectorTags stays unchanged until
        // usePendingSelections().
        pendingSelectorTags.put(whichTag, buildList(val));
    }
    
    /**
     * For "anyOf(D,F)" the result is [D, F]. Both ',' and ')' are delimiters, so empty entries are
     * dropped and any text after ')' becomes another value. Any other value is kept verbatim as a
     * single entry.
     */
    private List buildList (String val) {
        // see if it is in this format: anyOf(Name1,Name2,...)
        List vals = new Vector();
        
        if (!val.startsWith(ANYOF_FUNC)) {
            // do simple thing where the match value in the supported tag must match the single val provided in the filter
            vals.add(val);
        } else {
            StringTokenizer immediateVals = new StringTokenizer(val.substring(ANYOF_FUNC.length()),",)");
            while (immediateVals.hasMoreTokens()) {
                vals.add(immediateVals.nextToken());
            }
        }
        return vals;
    }

    private void initPendingSelections(){
        pendingSelectorTags = new HashMap();
    }


    /**
     * An event is selected only if every configured tag has at least one listed value present in
     * the message. Events that are not a Message, and any exception, give false. An empty tag map
     * selects every Message event.
     */
    public boolean isSelected(Object event) {
    	boolean isSelected = false;
        if (event instanceof MessageEvent){
            IMessage origMsg = ((MessageEvent)event).getMessage();
             
            if (origMsg instanceof Message) {
                Message m = (Message)origMsg;
                Iterator iter;
        
                isSelected = true; 
                
                try {
                    // cycle through all the selectorTags until one of them fails to match
                    for (iter = selectorTags.keySet().iterator(); iter.hasNext() && isSelected; ) {
                        Integer tagNum = (Integer)iter.next();
                        List selectedVals = (List)selectorTags.get(tagNum);
                        boolean eachKeyMatches = false;
        
                        for (Iterator iter2 = selectedVals.iterator(); iter2.hasNext() && !eachKeyMatches;) {
                            String possibleVal = (String)iter2.next();
                            // "<empty>" matches when the tag is absent. The value scan below still
                            // runs, but it finds nothing for an absent tag.
                            if (possibleVal.equals(EMPTY_MATCH_VAL)) {
                                if (!m.hasField(tagNum))
                                    eachKeyMatches = true;
                            }
        
                            MessageFields mf = m.getFieldObjects();
                            int idx = 0;
                            // This checks every occurrence of the tag, not just the first. The
                            // loop ends only when the lookup inside the try throws; idx++ resumes
                            // the search past the current hit.
                            while (true) {
                                idx = mf.indexOf(tagNum.intValue(),idx);
                                try {
                                    String msgVal = mf.getFieldAtIndex(idx).getStringFieldValue();
                                    if (possibleVal.equals(msgVal))
                                        eachKeyMatches = true;
                                }
                                catch (Exception e) {
                                    break;
                                }
                                idx++;
                            }
                        }
                        // no configured value of this tag matched, so the event is not selected
                        if (!eachKeyMatches) 
                            isSelected = false;
                    }
                }
                catch (Exception e) {
                    // eat exception, consider a no-match
                    isSelected = false;
                }            
            }
        }
        return isSelected;
    }
    

    // Reads the selection properties before opening the component
    public boolean openComponent() throws Exception {
        // The selection is parsed before the base open, so a malformed selection throws before the
        // component opens.
        refreshComponent();
        return super.openComponent();

    }

    /**
     * "35=D 55=anyOf(IBM,MSFT)" with the default space delimiter gives {35:[D], 55:[IBM, MSFT]}.
     * Only the first two '='-separated parts are used, so "A=B=C" gives key A and value B. A token
     * with no value throws.
     */
    private void readProperties() throws Exception {

        String val;
       
        if ((val = (String)getAttribute(DELIM_KEY)) != null)
            delim = val;
       
        if ((val = (String)getAttribute(SELECTION_KEY)) == null)
            throw new IllegalArgumentException("attribute '" + SELECTION_KEY + "' " +
                    "must be defined for " + this);
        selection = val;
        
        // A fresh pending map means a failed parse leaves the live selectorTags untouched.
        initPendingSelections();

        // first cut, simple tokenizer
        for (StringTokenizer tokens = new StringTokenizer(selection,delim); tokens.hasMoreTokens(); ) {
            String keyValue = tokens.nextToken();
            StringTokenizer kvTokens = new StringTokenizer(keyValue,"=");
            try {
                addSelection(kvTokens.nextToken(),kvTokens.nextToken());
            } catch (NoSuchElementException e) {
                throw new IllegalArgumentException("selection argument not well formed:" + keyValue);
            }
            
        }

        // selection seems ok, make it live
        usePendingSelections();

    }

    /**
     * Refresh the component by re-reading its properties.
     *  
     */
    public void refreshComponent() throws Exception {
       readProperties();
    }

    /**
     * The swap happens only after every token parsed. It is a single reference assignment, so
     * isSelected sees either the old map or the new one, never a partly filled one.
     */
    private void usePendingSelections(){
          selectorTags = pendingSelectorTags;
    }
    
    /**
     *  Constructor
     */
    public SelectByTagValue () {
        super();
    }

}
