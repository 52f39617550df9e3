package com.melnebex.fix.selector;

import com.melnebex.util.component.ComponentHelper;
import com.melnebex.util.component.IComponent;
import com.melnebex.util.configuration.ConfigurationObject;
import com.melnebex.util.configuration.IConfigurationObject;
import com.melnebex.util.configuration.IUsesConfigurationObject;
import com.melnebex.util.notification.ISelector;

/***
 * <p>A base implementation of the ISelector object.  Should be suitable for most implementations of
 * the ISelector interface</p>
 *
 * <p>This class also implements IUsesConfigurationObject to allow getting and setting of a configuration</p>
 *
 *
 */
public class SelectorBase extends ComponentHelper implements ISelector, IComponent, IUsesConfigurationObject {


    public SelectorBase() {
        super();
    }

    /**
     * Default implementation, always returns "true".
     * <p>Sub classes should override this method to provide
     * real selection behavior.
     *
     * @param object
     * @return boolean, true means selected, false means not selected.
     */
    public boolean isSelected (Object object) {
        // This selects everything; subclasses narrow it.
        return true;
    }



    //--------------------------------------------------------------------
    // IUsesConfigurationObject interface implementation
    //--------------------------------------------------------------------

  
    // configuration object cache
    private IConfigurationObject config;


    /**
     * Get configuration object.
     * @return IConfigurationObject this object's configuration interface.
     */
    public IConfigurationObject getConfiguration() {
        // The configuration is built once from this object's attributes. The same object is
        // returned on later calls until setConfiguration replaces it.
        if (config == null) {
            config = new ConfigurationObject();
            config.addAttributes(this);
        }
        return config;
    }

    /**
     * Set configuration.
     * Put the given config values into this object's attributes and cache
     *   the config object.
     *
     * @param config A IConfigurationObject object, may be null.
     */
    public void setConfiguration(IConfigurationObject config) {
        // A null config skips the attribute copy but still clears the cache, so the next
        // getConfiguration rebuilds it from the current attributes.
        if (config != null)
            config.toAttributes(this);
        this.config = config;
    }


}
