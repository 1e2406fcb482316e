/*
 * Declares the entry point that builds a filter's Configuration from base settings plus an
 * optional additional file, and lets loaders be registered by file suffix.
 */
package com.netease.security.xssdefender.config;

import com.netease.security.xssdefender.config.exception.IllegalConfigurationException;
import com.netease.security.xssdefender.config.meta.Configuration;

public interface ConfigurationManager {

    public void registerNewConfigLoader(String suffix, ConfigurationLoader loader);

    public Configuration getConfiguration(String additionalFile, String filterName) throws IllegalConfigurationException;
}
