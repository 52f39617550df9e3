/*
 * Tests the FIX message-processor tree: building child listener and source chains from
 * configuration objects or XML, cloning, creation by factory, and the message history each
 * processor appends to. Most tests build a SourceListener root, attach chains, open and activate
 * it, push a Message in with sendMessage and check getHistory, whose entries print as the
 * processor ids. The static fields are shared by all tests. setUp clears the processor registry
 * and replaces messageFromSource before each test, and SourceListener2 nodes emit that message
 * when activated, so its history records the source chain. Interface classes are loaded by name
 * once and cached in static fields.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.message.Message;
import com.melnebex.fix.selector.SelectByTagValue;
import com.melnebex.fix.selector.SelectorBase;
import com.melnebex.util.configuration.ConfigurationObject;
import com.melnebex.util.configuration.IConfigurationObject;
import com.melnebex.util.messaging.IMessage;
import com.melnebex.util.messaging.MessageEvent;
import com.melnebex.util.xml.XMLUtility;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageProcessorTestCase extends TestCase
{
	/**
	 * Side given to every test processor in its constructor. Messages sent into the chains carry a
	 * routing hint for this side, while messageFromSource carries the opposite one.
	 */
	static boolean buySide = true;
	/**
	 * Shared message that SourceListener2 emits on activation; tests read its history afterwards
	 * to see which sources handled it.
	 */
	static IMessage messageFromSource;
	/**
	 * Class caches filled lazily at the first call site that needs them, through the pattern field
	 * == null ? field = loadClass(name) : field, then reused by later tests.
	 */
	static Class sourceListenerClass;
	static Class selectByTagValueClass;
	static Class ifixListenerClass;
	static Class ifixSourceClass;
	
    public MessageProcessorTestCase(String name) {
        super(name);
    }
    
    /**
     * Runs before each test and resets the shared static state, so results don't depend on test
     * order or on an earlier test's message history.
     */
    public void setUp() throws Exception
    {
        /* Clear the message processor registry. */
        MessageProcessorRegistry.getInstance().clear();
        
        /* Initialize our message */
        messageFromSource = new Message();
        // The hint is for the opposite side, false while buySide is true.
        messageFromSource.setRoutingHint(new FIXRoutingHint(!buySide));
    }
    
    /**
     * Builds a configuration tree by hand and checks that setConfiguration turns it into processor
     * entries. The tree is: root a with listeners listener0 and listener1, where listener1 has one
     * SelectByTagValue selector and a sub-listener, plus one source with sub-sources subsource0
     * and subsource1. Every node uses the SourceListener class. The property key, listeners or
     * sources, decides which chain a node joins, as the lookups by IFIXListener and IFIXSource
     * below show.
     */
    public void testAddMessageProcessorChain() throws Exception
    {
    	/* Create the bull source root. */
    	SourceListener bullSrcListener = new SourceListener();
    	
    	/* Create our configuration object. */
    	IConfigurationObject configObjectRoot = new ConfigurationObject();

    	/* Get the source listener class. */
    	Class cls = (sourceListenerClass == null ? sourceListenerClass = loadClass("com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener") : sourceListenerClass);
    	// The class property names the type to instantiate; id becomes the processor's id
    	// attribute, read back with getAttribute.
    	configObjectRoot.setProperty("class", cls.getName());
    	configObjectRoot.setProperty("id", "a");
    	
        // Post-increment yields the ids listener0 and listener1 and leaves listenerCount at 2, the
        // count asserted below.
        int listenerCount = 0;
        IConfigurationObject ifixListenerConfigObject11 = new ConfigurationObject();
        ifixListenerConfigObject11.setProperty("class", cls.getName());
        ifixListenerConfigObject11.setProperty("id", "listener" + listenerCount++);
        // Repeated addProperty calls under one key collect several children; the loop below
        // expects them back in insertion order.
        configObjectRoot.addProperty("listeners", ifixListenerConfigObject11);
        
        IConfigurationObject ifixListenerConfigObject12 = new ConfigurationObject();
    	ifixListenerConfigObject12.setProperty("class", cls.getName());
    	ifixListenerConfigObject12.setProperty("id", "listener" + listenerCount++);
        IConfigurationObject ifixSelectConfigObject12 = new ConfigurationObject();
        Class selCls = (selectByTagValueClass == null ? selectByTagValueClass = loadClass("com.melnebex.fix.selector.SelectByTagValue") : selectByTagValueClass);
        ifixSelectConfigObject12.setProperty("class", selCls.getName());
        ifixSelectConfigObject12.setProperty("id", "selector");
        // The selector sits in listener1's own configuration; the assertions expect it on
        // listener1's entry in the root's listener list.
        ifixListenerConfigObject12.addProperty("selectors", ifixSelectConfigObject12);
        
        configObjectRoot.addProperty("listeners", ifixListenerConfigObject12);
        
        IConfigurationObject ifixSubListenerConfigObject12 = new ConfigurationObject();
        ifixSubListenerConfigObject12.setProperty("class", cls.getName());
        ifixSubListenerConfigObject12.setProperty("id", "sublistener");
        // The sub-listener is attached after listener1 was already added to the root; the check on
        // listener1's children still expects it to be there.
        ifixListenerConfigObject12.addProperty("listeners", ifixSubListenerConfigObject12);
        
        // Counted like listenerCount, it ends at 2 after subsource0 and subsource1.
        int sourceCount = 0;
        IConfigurationObject ifixSourceConfigObject = new ConfigurationObject();
        ifixSourceConfigObject.setProperty("class", cls.getName());
        ifixSourceConfigObject.setProperty("id", "source");
        configObjectRoot.addProperty("sources", ifixSourceConfigObject);
        
        IConfigurationObject ifixSubSourceConfigObject1 = new ConfigurationObject();
        ifixSubSourceConfigObject1.setProperty("class", cls.getName());
        ifixSubSourceConfigObject1.setProperty("id", "subsource" + sourceCount++);
        ifixSourceConfigObject.addProperty("sources", ifixSubSourceConfigObject1);
        IConfigurationObject ifixSubSourceConfigObject2 = new ConfigurationObject();
        ifixSubSourceConfigObject2.setProperty("class", cls.getName());
        ifixSubSourceConfigObject2.setProperty("id", "subsource" + sourceCount++);
        ifixSourceConfigObject.addProperty("sources", ifixSubSourceConfigObject2);

        /* Configure the processor. */
        bullSrcListener.setConfiguration(configObjectRoot);

        /* Make sure the first set has both listeners. */
        MessageProcessorListEntry[] list;
        // Entries are looked up by interface: IFIXListener yields the listener chain and
        // IFIXSource the source chain.
        list = (MessageProcessorListEntry[])bullSrcListener.getMessageProcessorEntries(
        		ifixListenerClass == null ? ifixListenerClass = loadClass("com.melnebex.fix.processor.IFIXListener") : ifixListenerClass);
        // listenerCount is 2 here, so both configured listeners must be present, in order.
        assertEquals(listenerCount, list.length);
        for (int i = 0; i < listenerCount; ++i) {
        	// Each entry wraps the created processor, whose id attribute comes from the id
        	// property of its configuration object.
        	String value = (String)list[i].processor.getAttribute("id");
        	assertEquals("listener" + i, value);
        }
        
        /* This one has the selector. */
        List selectList = list[listenerCount-1].selectors;
        // list[1] is listener1, the only listener given a selector, so its selector list holds
        // exactly that one instance.
        assertNotNull(selectList);
        assertEquals(1, selectList.size());
        
        /* Make sure it is the correct one. */
        Object obj = selectList.get(0);
        // The selector is an instance of the class named in its class property.
        assertTrue(obj instanceof SelectByTagValue);
        String value = (String)((SelectByTagValue)obj).getAttribute("id");
        assertEquals("selector", value);
        
        /* Check the sub listener. */
        list = (MessageProcessorListEntry[])list[listenerCount-1].processor.getMessageProcessorEntries(
        		ifixListenerClass == null ? ifixListenerClass = loadClass("com.melnebex.fix.processor.IFIXListener") : ifixListenerClass);
        // Children are reached through the entry's processor, which has its own entries for the
        // same interface; listener1 has one.
        assertEquals(1, list.length );
        value = (String)list[0].processor.getAttribute("id");
        assertEquals("sublistener", value);
        
        /* Check the source. */
        list = (MessageProcessorListEntry[])bullSrcListener.getMessageProcessorEntries(
        		ifixSourceClass == null ? ifixSourceClass = loadClass("com.melnebex.fix.processor.IFIXSource") : ifixSourceClass);
        // There is one top-level source; its two sub-sources are one level down, not in this list.
        assertEquals(1, list.length );
        value = (String)list[0].processor.getAttribute("id");
        assertEquals("source", value);

        /* Check the subsources. */
        list = (MessageProcessorListEntry[])list[0].processor.getMessageProcessorEntries(
        		ifixSourceClass == null ? ifixSourceClass = loadClass("com.melnebex.fix.processor.IFIXSource") : ifixSourceClass);
        // sourceCount is 2 here, matching subsource0 and subsource1 in order.
        assertEquals(sourceCount, list.length );
        for (int i = 0; i < sourceCount; ++i) {
        	value = (String)list[i].processor.getAttribute("id");
        	assertEquals("subsource" + i, value);
        }
    }
    
    /**
     * Checks that clone copies attributes rather than sharing them: after the original's attribute
     * changes, the clone still reads the old value.
     */
    public void testClone()
    {
    	try
    	{
        	SourceListener srcA = new SourceListener();
        	
        	/* Set a property. */
        	srcA.setAttribute("pat", "was here");
        	
        	/* Clone the object. */
        	SourceListener srcB = (SourceListener)srcA.clone();
        	
        	/* Compare the properties. */
        	assertEquals("was here", (String)srcB.getAttribute("pat"));
        	
        	/* Change the property of the original object. */
        	srcA.setAttribute("pat", "was not here");
        	
        	/* Make sure they are still different. */
        	assertEquals("was here", (String)srcB.getAttribute("pat"));
    	}
    	catch(Exception e)
    	{
    		// Any exception, including one from clone, becomes a test failure that carries its
    		// text.
    		assertTrue("Unexpected Exception " + e, false);
    	}
    }
    
    /**
     * The factory instantiates the class named by the class property; the other properties, here
     * pat, become attributes readable through getAttribute.
     */
    public void testCreateFromConfig() throws Exception
    {
    	IConfigurationObject cfgObj = new ConfigurationObject();
    	Class cls = (sourceListenerClass == null ? sourceListenerClass = loadClass("com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener") : sourceListenerClass);
    	cfgObj.setProperty("class", cls.getName());
    	cfgObj.setProperty("pat", "was here");
    	IFIXMessageProcessor processor = null;
    	processor = (IFIXMessageProcessor)ConfigMessageProcessorFactory.getInstance().create(cfgObj);
    	String value = (String)processor.getAttribute("pat");
    	assertEquals("was here", value);
    }

    /**
     * Like testMessageSelectors, but the XML is a template. bullSrcListener only holds the parsed
     * chains, and asrc builds real chains from them, replacing ${pat} in each id with the value
     * from props. With pat set to was here, the id xxx${pat} becomes xxxwas here. The assertions
     * then run against asrc, not against the template.
     */
    public void testCreateFromTemplate() throws Exception
    {
        // Each fragment is wrapped in one root element so it parses as a document, and
        // createProcessorChain is given that root.
        String xmltop1 = " <root>\n";
        String xmlbot1 = " </root>\n";
        String listenerXML =
          "   <listener id=\"xxx${pat}\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener\">" +
          "     <selector class=\"com.melnebex.fix.processor.MessageProcessorTestCase$TestSelector\">" +
          "       <listener id=\"yyy${pat}\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener\">" +
          "       </listener>" +
          "     </selector>" +
          "     <listener id=\"ddd${pat}\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener\">" +
          "     </listener>" +
          "   </listener>" +
          "   <listener id=\"zzz${pat}\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener\">" +
          "   </listener>";
        // bbb uses SourceListener2, which emits messageFromSource on activation; aaa is its parent
        // source.
        String sourceXML =
        	"   <source id=\"aaa${pat}\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener\">" +
        	"     <source id=\"bbb${pat}\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener2\">" +
        	"     </source>" +
        	"   </source>";
        
    	/* Create the bull source root. */
    	SourceListener bullSrcListener = new SourceListener();
        
        /* Configure the source. */
        Document document = XMLUtility.parse(new ByteArrayInputStream((xmltop1 + sourceXML + xmlbot1).getBytes()), false, null);
        Element ele = document.getDocumentElement();
        // Sources and listeners are parsed separately; the interface class tells
        // createProcessorChain which chain the root element's children feed.
        bullSrcListener.createProcessorChain(ifixSourceClass == null ? ifixSourceClass = loadClass("com.melnebex.fix.processor.IFIXSource") : ifixSourceClass , ele);

        /* Configure the listener. */
        document = XMLUtility.parse(new ByteArrayInputStream((xmltop1 + listenerXML + xmlbot1).getBytes()), false, null);
        ele = document.getDocumentElement();
        bullSrcListener.createProcessorChain(ifixListenerClass == null ? ifixListenerClass = loadClass("com.melnebex.fix.processor.IFIXListener") : ifixListenerClass, ele);
        
        /* Configure our properties. */
        Properties props = new Properties();
        // pat is the only key substituted, and each expected id below is built from this same
        // property.
        props.setProperty("pat", "was here");
        
        /* Create the chains. */
        SourceListener asrc = new SourceListener();
        // Builds asrc's source chain, then its listener chain, from those held by bullSrcListener,
        // substituting values from props into the ids.
        asrc.createProcessorChain(ifixSourceClass == null ? ifixSourceClass = loadClass("com.melnebex.fix.processor.IFIXSource") : ifixSourceClass, bullSrcListener, null, props);
        asrc.createProcessorChain(ifixListenerClass == null ? ifixListenerClass = loadClass("com.melnebex.fix.processor.IFIXListener") : ifixListenerClass, bullSrcListener, null, props);
        
        /* Open the component. */
        asrc.openComponent();
        
        /* Start receiving messages. */
        asrc.setComponentActive(true);

        /* Generate the message. */
        Message message = new Message();
        message.setRoutingHint(new FIXRoutingHint(buySide));

        // sendMessage feeds the message through asrc's onEvent; with history updates on, each
        // processor that handles it is appended.
        asrc.sendMessage(message);

        /* Test to be sure the listeners were called. */
        List history = message.getHistory();
        assertNotNull(history);

        Iterator it = history.iterator();
        while (it != null && it.hasNext()) System.out.println(it.next().toString());
        
        // The message has no tag 56, so TestSelector rejects it and yyy is skipped; the expected
        // history is asrc, xxx, then ddd. zzz, the second top-level listener, is not expected.
        assertEquals(3, history.size());
        /* The first item in the history should be the bull source
         * listener. */
        assertEquals(history.get(0), asrc);
        
        /* The second item in the history should be the xxx listener
         * without the selector. */
        assertEquals("xxx" + props.getProperty("pat"), history.get(1).toString());
        
        /* no selector. */
        assertEquals("ddd" + props.getProperty("pat"), history.get(2).toString());

        it = history.iterator();
        while (it != null && it.hasNext()) System.out.println(it.next().toString());

        /* Send another message with the selector. */
        message = new Message();
        // Tag 56 set to pat makes TestSelector match.
        message.setValue(56, "pat");
        message.setRoutingHint(new FIXRoutingHint(buySide));
        asrc.sendMessage(message);

        /* Test to be sure the listener used the correct non
         * listeners. */
        history = message.getHistory();
        assertNotNull(history);

        /* Print out the history. */
        it = history.iterator();
        while (it != null && it.hasNext()) System.out.println(it.next().toString());
        
        // Now yyy appears where ddd was. After a selector match, the expected history holds the
        // selected listener in place of the unselected one, still three entries.
        assertEquals(3, history.size());
        
        /* The first item in the history should be the bull source
         * listener. */
        assertEquals(history.get(0), asrc);
        
        /* The second item in the history should be the xxx listener
         * without the selector. */
        assertEquals("xxx" + props.getProperty("pat"), history.get(1).toString());
        
        /* Chosen by the selector. */
        assertEquals("yyy" + props.getProperty("pat"), history.get(2).toString());
        
        /* Print out the history. */
        it = history.iterator();
        while (it != null && it.hasNext()) System.out.println(it.next().toString());
        
        
        /* Make sure the messageFromSource is correct too. */
        history = messageFromSource.getHistory();
        // messageFromSource was emitted by bbb when asrc was activated. Its history lists bbb,
        // then its parent aaa, and a third entry that is not checked here.
        assertNotNull(history);
        
        /* Print out the history. */
        it = history.iterator();
        while (it != null && it.hasNext()) System.out.println(it.next().toString());
        
        assertEquals(3, history.size());
        assertEquals("bbb" + props.getProperty("pat"), history.get(0).toString());
        assertEquals("aaa" + props.getProperty("pat"), history.get(1).toString());
    }

    /**
     * Smallest case: a lone SourceListener with no chains records only itself.
     */
    public void testMessageHistory()
    {
        try {
    		/* Create the root message source. */
        	SourceListener bullSrcListener = new SourceListener();
            
            /* Start receiving messages. */
            bullSrcListener.openComponent();
            // openComponent comes before setComponentActive in every test that sends, and messages
            // are sent only after both.
            bullSrcListener.setComponentActive(true);

            /* Store the message. */
            IMessage message = new Message();
            message.setRoutingHint(new FIXRoutingHint(buySide));
            bullSrcListener.sendMessage(message);

            /* Test to be sure the listener was called. */
            List history = message.getHistory();
            assertNotNull(history);
            assertEquals(1, history.size());
            // The history holds the processor object itself, so it can be compared directly with
            // the root.
            assertEquals(history.get(0), bullSrcListener);
        }
        catch (Exception e) {
            assertTrue("Unexpected Exception " + e, false);
        }
    }

    /**
     * Same layout as testMessageSelectors without the selector: xxx's only child yyy follows xxx
     * in the history, and zzz is not expected.
     */
    public void testMessageChaining() throws Exception
    {
        String xmltop1 = " <root>\n";
        String xmlbot1 = " </root>\n";
        String listenerXML =
          "   <listener id=\"xxx\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener\">" +
          "     <listener id=\"yyy\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener\">" +
          "     </listener>" +
          "   </listener>" +
          "   <listener id=\"zzz\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener\">" +
          "   </listener>";
        String sourceXML =
        	"   <source id=\"aaa\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener\">" +
        	"     <source id=\"bbb\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener2\">" +
        	"     </source>" +
        	"   </source>";
        
    	/* Create the bull source root. */
    	SourceListener bullSrcListener = new SourceListener();
        
        /* Configure the source. */
        Document document = XMLUtility.parse(new ByteArrayInputStream((xmltop1 + sourceXML + xmlbot1).getBytes()), false, null);
        Element ele = document.getDocumentElement();
        bullSrcListener.createProcessorChain(ifixSourceClass == null ? ifixSourceClass = loadClass("com.melnebex.fix.processor.IFIXSource") : ifixSourceClass , ele);

        /* Configure the listener. */
        document = XMLUtility.parse(new ByteArrayInputStream((xmltop1 + listenerXML + xmlbot1).getBytes()), false, null);
        ele = document.getDocumentElement();
        bullSrcListener.createProcessorChain(ifixListenerClass == null ? ifixListenerClass = loadClass("com.melnebex.fix.processor.IFIXListener") : ifixListenerClass, ele);
        
        /* Start receiving messages. */
        bullSrcListener.openComponent();
        bullSrcListener.setComponentActive(true);

        /* Store the message. */
        IMessage message = new Message();
        message.setRoutingHint(new FIXRoutingHint(buySide));
        bullSrcListener.sendMessage(message);

        /* Test to be sure the listener was called. */
        List history = message.getHistory();
        assertNotNull(history);
        // Three entries: the root, xxx, then xxx's nested yyy.
        assertEquals(3, history.size());
        assertEquals(history.get(0), bullSrcListener);
        assertEquals(history.get(1).toString(),"xxx");
        assertEquals(history.get(2).toString(),"yyy");  
       
        Iterator it = history.iterator();
        while (it != null && it.hasNext()) System.out.println(it.next().toString()); 
        
       history = messageFromSource.getHistory();
       assertNotNull(history);
    
       it = history.iterator();
       while (it != null && it.hasNext()) System.out.println(it.next().toString());
       
       // The source path records the emitting sub-source bbb before its parent aaa.
       assertEquals(3, history.size());        
       assertEquals(history.get(0).toString(),"bbb");
       assertEquals(history.get(1).toString(),"aaa");

    }

    /**
     * Prints messageFromSource's history between start and end markers; a null history prints only
     * the markers.
     */
    private static void displayMessageSourceHistory()
    {
        System.out.println("Message from source history start");
        List history = messageFromSource.getHistory();
        if (history != null) {
        	Iterator it = history.iterator();
        	while (it != null && it.hasNext()) 
        		System.out.println(it.next().toString());
        }
        System.out.println("Message from source history end");
    }
    
    /**
     * Covers selector routing with literal ids. The first message lacks tag 56 and is expected to
     * reach the unselected child ddd. The second has 56 set to pat and is expected to reach yyy
     * under TestSelector.
     */
    public void testMessageSelectors() throws Exception
    {
        String xmltop1 = " <root>\n";
        String xmlbot1 = " </root>\n";
        String listenerXML =
          "   <listener id=\"xxx\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener\">" +
          "     <selector class=\"com.melnebex.fix.processor.MessageProcessorTestCase$TestSelector\">" +
          "       <listener id=\"yyy\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener\">" +
          "       </listener>" +
          "     </selector>" +
          "     <listener id=\"ddd\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener\">" +
          "     </listener>" +
          "   </listener>" +
          "   <listener id=\"zzz\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener\">" +
          "   </listener>";
        String sourceXML =
        	"   <source id=\"aaa\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener\">" +
        	"     <source id=\"bbb\" class=\"com.melnebex.fix.processor.MessageProcessorTestCase$SourceListener2\">" +
        	"     </source>" +
        	"   </source>";
        
    	/* Create the bull source root. */
    	SourceListener bullSrcListener = new SourceListener();
        
        /* Configure the source. */
        Document document = XMLUtility.parse(new ByteArrayInputStream((xmltop1 + sourceXML + xmlbot1).getBytes()), false, null);
        Element ele = document.getDocumentElement();
        bullSrcListener.createProcessorChain(ifixSourceClass == null ? ifixSourceClass = loadClass("com.melnebex.fix.processor.IFIXSource") : ifixSourceClass , ele);

        /* Configure the listener. */
        document = XMLUtility.parse(new ByteArrayInputStream((xmltop1 + listenerXML + xmlbot1).getBytes()), false, null);
        ele = document.getDocumentElement();
        bullSrcListener.createProcessorChain(ifixListenerClass == null ? ifixListenerClass = loadClass("com.melnebex.fix.processor.IFIXListener") : ifixListenerClass, ele);
        
        /* Start receiving messages. */
        bullSrcListener.openComponent();
        bullSrcListener.setComponentActive(true);

        /* Store the message. */
        Message message = new Message();
        message.setRoutingHint(new FIXRoutingHint(buySide));
        bullSrcListener.sendMessage(message);

        /* Test to be sure the listeners were called. */
        List history = message.getHistory();
        assertNotNull(history);
        assertEquals(3, history.size());
        assertEquals(history.get(0), bullSrcListener);
        
        String v = history.get(1).toString();
        assertEquals("xxx", v);
        
        /* no selector. */
        assertEquals("ddd", history.get(2).toString());

       
        Iterator it = history.iterator();
        while (it != null && it.hasNext()) System.out.println(it.next().toString());
        
        /* Store the message. */
        message = new Message();
        // The same tag and value that TestSelector compares against.
        message.setValue(56, "pat");
        message.setRoutingHint(new FIXRoutingHint(buySide));
        bullSrcListener.sendMessage(message);

        /* Test to be sure the listener used the correct non
         * listeners. */
        history = message.getHistory();
        assertNotNull(history);
        assertEquals(3, history.size());
        assertEquals(history.get(0), bullSrcListener);
        
        /* yyy is chosen by the selector. */
        assertEquals("xxx", history.get(1).toString());
        assertEquals("yyy", history.get(2).toString());
        
        it = history.iterator();
        while (it != null && it.hasNext()) System.out.println(it.next().toString());
        
        history = messageFromSource.getHistory();
        assertNotNull(history);
        
        it = history.iterator();
        while (it != null && it.hasNext()) System.out.println(it.next().toString());
        
        // Checks the messageFromSource chain as in testMessageChaining; bbb fired it when
        // bullSrcListener was activated.
        assertEquals(3, history.size());
        assertEquals("bbb", history.get(0).toString());
        assertEquals("aaa", history.get(1).toString());
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the inline caching
     * expressions need no try block; a misspelled name makes the test end in an error.
     */
    static Class loadClass(String classname)
    {
    	Class cls = null;
    	try {
        	cls = Class.forName(classname);
    	}
    	catch(ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    	return cls;
    }

    /**
     * Processor used for nearly every node in these tests, and the root that messages are sent
     * into.
     */
    public static class SourceListener extends FIXSourceListenerBase
    {
        public SourceListener()
        {
        	// Takes the side from the shared static field and turns on history tracking, which
        	// every history assertion depends on.
        	this.setBuySide(buySide);
        	this.setUpdateMessageHistory(true);
        }

        public void sendMessage(IMessage message) throws Exception
        {
        	// Entry point for test messages: wraps the message in a MessageEvent with this as its
        	// source and handles it as an incoming event.
        	onEvent(new MessageEvent(this, message));
        }
    }
    
    /**
     * Source that produces a message by itself: on activation it sends the shared
     * messageFromSource into its own handling, which gives the tests a history for the source
     * chain.
     */
    public static class SourceListener2 extends FIXSourceListenerBase
    {
        public SourceListener2()
        {
        	this.setBuySide(buySide);
        	this.setUpdateMessageHistory(true);
        }

        public boolean setComponentActive(boolean active) throws Exception
        {
        	// Only activation emits; deactivating just delegates. The event is sent before
        	// super.setComponentActive runs.
        	if (active) {
        		onEvent(new MessageEvent(this, messageFromSource));
        	}
        	return super.setComponentActive(active);
        }

    }

    /**
     * Selector used in the XML; it matches a MessageEvent whose Message has tag 56 equal to pat.
     */
    public static class TestSelector extends SelectorBase
    {
    	/**
    	 * The argument must be a MessageEvent carrying a Message, or the casts throw
    	 * ClassCastException. A missing tag 56 gives null, and "pat".equals(null) is false, so
    	 * such messages are not selected.
    	 */
    	public boolean isSelected(Object message)
    	{
    		/* Select tag 56. */
    		return "pat".equals(((Message)((MessageEvent)message).getMessage()).getValue(56));
    	}
    }

}
