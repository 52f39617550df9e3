package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IMessageInfo;
import com.melnebex.fix.dictionary.IMessageInfos;
import com.melnebex.fix.repository.IMsgType;
import com.melnebex.fix.repository.IRepository;
import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.List;
import java.util.Vector;

/** Repository based message information collection factory.
 *
 */
public class RepositoryMessageInfosFactory extends AbstractClassInstanceFactory {
  /**
   * Debug output needs both the logger's debug level and a "debug" system property of any value.
   */
  private static boolean debugging = System.getProperty("debug") != null;
  private ILogger logger = LoggerManager.getLogger(repositoryMessageInfosFactoryClass == null ? repositoryMessageInfosFactoryClass = loadClass("com.melnebex.fix.configuration.RepositoryMessageInfosFactory") : repositoryMessageInfosFactoryClass);


  /** Constructor.
   *
   * @throws Exception
   */
  public RepositoryMessageInfosFactory() throws Exception {
    super(iMessageInfosClass == null ? iMessageInfosClass = loadClass("com.melnebex.fix.dictionary.IMessageInfos") : iMessageInfosClass);
    if (logger.isDebugEnabled()) logger.debug("<init>() called");
  }

  /* (non-Javadoc)
   * @see com.melnebex.util.collection.IClassInstanceFactory#create(java.lang.Object)
   */
  public Object create(Object source) throws Exception {
    if (logger.isDebugEnabled() && debugging) logger.debug("create(" + source + ") called");

    // make sure it is the right data type
    if (!(source instanceof IRepository)) {
      // A null source also fails this test, but source.getClass() then throws NullPointerException
      // instead of this Exception.
      throw new Exception("Expected a: " + (iRepositoryClass == null ? iRepositoryClass = loadClass("com.melnebex.fix.repository.IRepository") : iRepositoryClass).getName() + " found a: " + source.getClass().getName());
    }

    IRepository repository = (IRepository)source;
    List messages = repository.getMsgTypes();
    int count = messages.size();
    List list = new Vector();
    // A new message factory is made on every call, so the repository's field groups are rebuilt
    // each time create runs.
    RepositoryMessageInfoFactory messageInfoFactory = new RepositoryMessageInfoFactory(repository);


    // The list follows repository message order. Messages that share a message type all receive
    // the instance registered first, so that object can appear more than once.
    for (int i = 0; i < count; i++) {
      Object object = messages.get(i);
      IMsgType message = (IMsgType)object;
      IMessageInfo messageInfo = (IMessageInfo)messageInfoFactory.create(message);

      list.add(messageInfo);

    } // for (int i = 0; i < count; i++)

    // create the message information
    MessageInfos messageInfos = new MessageInfos(list);
    // Keyed by repository name, and the first registration wins. Later calls for the same name
    // discard the newly built collection.
    String key = repository.getName();
    IMessageInfos messageInfosTemp = (IMessageInfos)find(key);

    if (messageInfosTemp == null) {
      register(key, messageInfos);

      return messageInfos;

    } // if (messageInfosTemp == null)

    return messageInfosTemp;
  }

/**
 * Creates a new instance of Class for the given class name <code>className</code>.
 *
 * @param   className   the fully qualified name of the desired class.
 * @return              the new <code>Class</code> for the given
 *                      class name.
 * @exception  NoClassDefFoundError
 *               if the class cannot be located by the specified class
 *               loader.
 */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

    static Class repositoryMessageInfosFactoryClass;
    static Class iMessageInfosClass;
    static Class iRepositoryClass;
}
