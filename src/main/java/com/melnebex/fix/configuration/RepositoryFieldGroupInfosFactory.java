package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IFieldGroupInfo;
import com.melnebex.fix.dictionary.IFieldGroupInfos;
import com.melnebex.fix.repository.IComponents;
import com.melnebex.fix.repository.IMsgType;
import com.melnebex.fix.repository.IRepository;
import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.collection.IClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.List;
import java.util.Vector;

/** Repository based Field Group Info collection factory.
 *
 */
public class RepositoryFieldGroupInfosFactory extends AbstractClassInstanceFactory {
  /**
   * Debug output needs both the logger's debug level and a "debug" system property of any value;
   * the property is read once, at class load.
   */
  private static boolean debugging = System.getProperty("debug") != null;
  /**
   * The Class is looked up once and cached in the static field; loadClass throws
   * NoClassDefFoundError if the name cannot be found.
   */
  private ILogger logger = LoggerManager.getLogger(repositoryFieldGroupInfosFactoryClass == null ? repositoryFieldGroupInfosFactoryClass = loadClass("com.melnebex.fix.configuration.RepositoryFieldGroupInfosFactory") : repositoryFieldGroupInfosFactoryClass);


  /** Constructor.
   *
   * @throws Exception
   */
  public RepositoryFieldGroupInfosFactory() throws Exception {
    super(iFieldGroupInfosClass == null ? iFieldGroupInfosClass = loadClass("com.melnebex.fix.dictionary.IFieldGroupInfos") : iFieldGroupInfosClass);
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

    // process field groups
    List components = repository.getComponents();
    int count = components.size();
    List list = new Vector();
    // This factory builds the component groups and is passed to the body factory below, so both
    // kinds of group come from the same instance.
    IClassInstanceFactory fieldGroupInfoFactory = new RepositoryFieldGroupInfoFactory(repository);

    // Component groups go into the list first, then one body group per message type, in repository
    // order.
    for (int i = 0; i < count; i++) {
      Object object = components.get(i);

      // A list entry that is not an IComponents throws ClassCastException and aborts the whole
      // create.
      IComponents component = (IComponents)object;
      IFieldGroupInfo fieldGroup = (IFieldGroupInfo)fieldGroupInfoFactory.create(component);

      list.add(fieldGroup);

      if (logger.isDebugEnabled() && debugging) logger.debug("adding field group: " + fieldGroup);

    } // for (int i = 0; i < count; i++) processed all field groups

    // process message groups
    IClassInstanceFactory bodyFactory = new RepositoryBodyFieldGroupInfoFactory(repository, fieldGroupInfoFactory);
    List messages = repository.getMsgTypes();
    count = messages.size();

    for (int i = 0; i < count; i++) {
      Object object = messages.get(i);
      IMsgType messageType = (IMsgType)object;
      IFieldGroupInfo fieldGroup = (IFieldGroupInfo)bodyFactory.create(messageType);

      list.add(fieldGroup);

      if (logger.isDebugEnabled() && debugging) logger.debug("adding field group: " + fieldGroup);

    } // for (int i = 0; i < count; i++) processed all messages

    // create the field group information
    FieldGroupInfos fieldGroupInfos = new FieldGroupInfos(list);
    String key = repository.getName();
    // Results are keyed by repository name, and the first one registered wins. A later call for
    // the same name still builds a new collection, discards it and returns the one already
    // registered.
    IFieldGroupInfos fieldGroupInfosTemp = (IFieldGroupInfos)find(key);

    if (fieldGroupInfosTemp == null) {
      register(key, fieldGroupInfos);

      return fieldGroupInfos;

    } // if (fieldGroupInfosTemp == null)

    return fieldGroupInfosTemp;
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
      // Class.forName resolves the name through this class's own class loader.
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

    static Class repositoryFieldGroupInfosFactoryClass;
    static Class iFieldGroupInfosClass;
    static Class iRepositoryClass;
}
