/*
 * Declares how configuration is read from a location string: one method reads the base settings,
 * the other reads one named filter's additional settings.
 */
package com.netease.security.xssdefender.config;

import com.netease.security.xssdefender.config.meta.AdditionalConfigObject;
import com.netease.security.xssdefender.config.meta.BaseConfigObject;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface ConfigurationLoader {

    public AdditionalConfigObject loadAdditionalConfiguration(String configuration, String filtName);

    public BaseConfigObject loadBaseConfiguration(String configuration) throws FileNotFoundException, IOException;
}
