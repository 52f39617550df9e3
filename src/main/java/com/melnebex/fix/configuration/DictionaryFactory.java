package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IDictionary;
import com.melnebex.fix.dictionary.IDictionaryFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.net.URL;
import java.util.List;

/**
 * <p>
 * This class is the entry point through which
 * {@link IDictionary}s can be obtained.
 * </p>
 */
public class DictionaryFactory
	implements IDictionaryFactory
{
	/** The name of the attribute that contains the name of the class. */
    public static final String ATTRIBUTE_CLASS_NAME = "className";


	/**
	 * Set only by getInstance. getDictionaries and getDictionary read it directly, so getInstance
	 * must have been called first.
	 */
	private static IDictionaryFactory instance;

	/** The logger. */
    static Class dictionaryFactoryClass;
	/**
	 * The class object is cached in dictionaryFactoryClass and resolved by name through loadClass
	 * on first use.
	 */
	private static ILogger logger = LoggerManager.getLogger((dictionaryFactoryClass == null) ? (dictionaryFactoryClass = loadClass("com.melnebex.fix.configuration.DictionaryFactory")) : dictionaryFactoryClass);

	/**
	 * Constructor
	 */
	private DictionaryFactory()
		throws Exception
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("<init>() called");
		}
	}

	/**
	 * Returns the sole instance, loading it from
	 * "dictionary.xml" and falling back to
	 * "internalDictionary.xml" on failure.
	 *
	 * @return the sole instance.
	 * @throws Exception in case of fault or error.
	 */
	public static IDictionaryFactory getInstance() throws Exception
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("getInstance() called");
		}
        // Built on the first successful call and reused afterwards. If both loads fail, the
        // exception propagates, instance stays null, and the next call tries again.
        if (instance == null)
        {
            try
            {
                Class cls = (dictionaryFactoryClass == null) ? (dictionaryFactoryClass = loadClass("com.melnebex.fix.configuration.DictionaryFactory")) : dictionaryFactoryClass;
                // Resolved relative to this class's package. A missing resource gives a null URL,
                // so toExternalForm throws NullPointerException, which the catch below handles.
                URL url = cls.getResource("dictionary.xml");
                instance = new XMLDictionaryFactory(url.toExternalForm());
            }
            catch (Exception e)
            {
                // Any failure loading the external file, including a missing file, falls back to
                // the internal one. Failures there are not caught.
                logger.warn("Error parsing external dictionary. Will use internal dictionary instead.", e);

                Class cls = (dictionaryFactoryClass == null) ? (dictionaryFactoryClass = loadClass("com.melnebex.fix.configuration.DictionaryFactory")) : dictionaryFactoryClass;
                URL url = cls.getResource("internalDictionary.xml");
                instance = new XMLDictionaryFactory(url.toExternalForm());                
            }
        }
		return instance;
	}

	/**
	 * Returns the {@link List}
	 * of all {@link IDictionary}s.
	 *
	 * @return the list of all
	 * {@link IDictionary}s.
	 * @throws Exception in case of fault or error.
	 */
	public List getDictionaries() throws Exception
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("getDictionaries() called");
		}
		return instance.getDictionaries();
	}

	/**
	 * Returns the dictionary named "default".
	 *
	 * @return the default dictionary.
	 * @throws Exception in case of fault or error.
	 */
	public IDictionary getDictionary() throws Exception
	{
		return getDictionary("default");
	}

	/**
	 * Returns the specified dictionary.
	 *
	 * @param dictionaryName the dictionary name.
	 * @return the specified dictionary.
	 * @throws Exception in case of fault or error.
	 */
	public IDictionary getDictionary(String dictionaryName) throws Exception
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("getDictionary("+dictionaryName+") called");
		}
		return instance.getDictionary(dictionaryName);
	}

    /**
     * Turns the checked ClassNotFoundException into an Error, so static field initializers can
     * call this without a throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
