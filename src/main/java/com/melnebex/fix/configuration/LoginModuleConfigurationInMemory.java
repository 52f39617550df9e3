/*
 * Holds JAAS login module entries in memory with a two-stage update: add stages entries, refresh
 * publishes them, and lookups see only published entries.
 */
package com.melnebex.fix.configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public class LoginModuleConfigurationInMemory extends Configuration
{
	private Map liveConfigurations = new HashMap();

	private Map pendingConfigurations =	new HashMap();//entries added since the last refresh

	public LoginModuleConfigurationInMemory()
	{
		// Each new instance installs itself as the JVM-wide JAAS configuration, replacing whatever
		// was set before.
		Configuration.setConfiguration(this);
	}

	public synchronized void add(String appName, String loginModuleName, AppConfigurationEntry.LoginModuleControlFlag flag, Map options)
	{
		List entryList = (List) pendingConfigurations.get(appName);

		if (entryList == null)
		{
			entryList = new ArrayList();
			pendingConfigurations.put(appName, entryList);
		}

		entryList.add(new AppConfigurationEntry(loginModuleName, flag, options));
	}

	/**
	 * Swaps in the whole staged map rather than merging, so an application not re-added since the
	 * last refresh disappears; with nothing staged, the live entries stay as they are.
	 */
	public synchronized void refresh()
	{
		if (pendingConfigurations.size() > 0)
		{
			liveConfigurations = pendingConfigurations;
			pendingConfigurations = new HashMap();
		}
	}

	/**
	 * Returns null for an application with no published entries, including one added but not yet
	 * refreshed; otherwise it returns a new array in the order the entries were added.
	 */
	public synchronized AppConfigurationEntry[] getAppConfigurationEntry(String applicationName)
	{
		List entryList = (List) liveConfigurations.get(applicationName);

		return entryList == null ? null : (AppConfigurationEntry[]) entryList.toArray(new AppConfigurationEntry[entryList.size()]);
	}
}
