/*
 * Builds a Configuration for one filter by reading a base settings file and optionally overlaying
 * a per-filter additional file. A loader is picked for each file from configLoaders by the text
 * after its last dot, so a loader for that suffix must be registered before getConfiguration is
 * called. The base object's String getters are copied reflectively into matching Configuration
 * setters, after each "type|payload" value is parsed as a map, set or string. The additional
 * object's get...Op codes then add to, subtract from or replace those values in the same
 * Configuration. The base file is reread on every call.
 */
package com.netease.security.xssdefender.config;

import com.netease.security.xssdefender.config.exception.IllegalConfigurationException;
import com.netease.security.xssdefender.config.meta.AdditionalConfigObject;
import com.netease.security.xssdefender.config.meta.BaseConfigObject;
import com.netease.security.xssdefender.config.meta.Configuration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ConfigurationManagerImpl implements ConfigurationManager {
    private static final Logger logger = Logger.getLogger(ConfigurationManagerImpl.class);
    /**
     * Loaders keyed by file suffix without the dot; registering a suffix again replaces the
     * earlier loader.
     */
    private Map<String, ConfigurationLoader> configLoaders;
    /**
     * Passed unchanged to the loader, so it may carry a "classpath:" prefix that the loader itself
     * handles.
     */
    private String baseConfigFile;

    public ConfigurationManagerImpl() {
        this("classpath:base-config.properties");
    }

    public ConfigurationManagerImpl(String baseConfig) {
        this.baseConfigFile = baseConfig;
        this.configLoaders = new HashMap<String, ConfigurationLoader>();
        // Only the properties loader is preinstalled; other suffixes need registerNewConfigLoader.
        configLoaders.put("properties", new PropertiesConfigurationLoader());
    }

    @Override
    public Configuration getConfiguration(String additionalFile, String name)
            throws IllegalConfigurationException {
        // For the default "classpath:base-config.properties" the suffix is "properties". A blank
        // base path gives a null suffix, which finds no loader unless one was registered under
        // null.
        ConfigurationLoader baseConfigLoader = configLoaders.get(getSuffix(baseConfigFile));
        if (baseConfigLoader == null) {
            throw new IllegalConfigurationException("No matched configuration loader found for ["
                    + baseConfigFile + "]");
        }

        BaseConfigObject baseObj = null;
        // Both loader exceptions are wrapped, so callers see only IllegalConfigurationException.
        try {
            baseObj = baseConfigLoader.loadBaseConfiguration(baseConfigFile);
        } catch (FileNotFoundException e) {
            throw new IllegalConfigurationException(e);
        } catch (IOException e) {
            throw new IllegalConfigurationException(e);
        }
        logger.debug("load base config from: " + baseConfigFile);
        // A new Configuration is built from the base object on each call.
        Configuration config = getConfigurationFromBaseConfig(baseObj);

        // A blank additional path skips the merge and returns the base configuration as is.
        if (!StringUtils.isBlank(additionalFile)) {
            ConfigurationLoader addConfigLoader = configLoaders.get(getSuffix(additionalFile));
            if (addConfigLoader == null) {
                throw new IllegalConfigurationException("No matched configuration loader found for ["
                        + additionalFile + "]");
            }
            // The loader may return null, for example when the properties file is missing;
            // mergeAdditionConfig then keeps the base configuration.
            AdditionalConfigObject addConfigObj = addConfigLoader.loadAdditionalConfiguration(
                    additionalFile, name);
            logger.debug("load filter [ + " + name + "]'s  additional config from: " + additionalFile);
            config = mergeAdditionConfig(config, addConfigObj);
        }

        return config;
    }

    @Override
    public void registerNewConfigLoader(String suffix, ConfigurationLoader loader) {
        this.configLoaders.put(suffix, loader);
    }

    /**
     * Returns null for a blank path, "" when there is no dot or the only dot is the first
     * character, otherwise the text after the last dot: "a.b.xml" gives "xml", ".properties" and
     * "conf." both give "".
     */
    private String getSuffix(String file) {
        if (StringUtils.isBlank(file)) {
            return null;
        }
        int pos = file.lastIndexOf(".");
        String suffix = "";
        if (pos > 0) {
            suffix = file.substring(pos + 1);
        }
        return suffix;
    }

    /**
     * Scans every public getter of the base object that returns String, inherited ones included,
     * and reads its value as "type|payload". For example "set|a, b" calls the matching setter
     * taking Set with {a, b}, and "map|img:src,alt;a:href" calls the one taking Map with
     * {img={src, alt}, a={href}}. A blank value leaves the field untouched, a value without "|" is
     * logged and skipped, an unknown type is ignored, and any reflection failure is printed and
     * skipped so the other fields still load.
     */
    private Configuration getConfigurationFromBaseConfig(BaseConfigObject baseObj) {
        Configuration config = new Configuration();

        Method[] methods = baseObj.getClass().getMethods();
        for (Method method : methods) {
            String mname = method.getName();
            if (mname.startsWith("get") && method.getReturnType().equals(String.class)) {
                // getFoo pairs with setFoo on Configuration, and that setter must take Map, Set or
                // String to match the declared type.
                String methodName = "set" + mname.substring(3);

                String value = null;
                try {
                    value = (String) method.invoke(baseObj);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                if (!StringUtils.isBlank(value)) {
                    // Only the first "|" separates the type, so the payload may itself contain
                    // "|"; the type is compared case-insensitively but is not trimmed.
                    int pos = value.indexOf("|");
                    if (pos < 0) {
                        logger.warn("invalid config value: " + value);
                        continue;
                    }

                    String type = value.substring(0, pos);
                    value = value.substring(pos + 1, value.length());
                    if ("map".equalsIgnoreCase(type)) {
                        Map<String, Set<String>> map = parseStringToMap(value);
                        try {
                            Method md = config.getClass().getMethod(methodName, Map.class);
                            md.invoke(config, map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("set".equalsIgnoreCase(type)) {
                        Set<String> set = parseStringToSet(value);
                        try {
                            Method md = config.getClass().getMethod(methodName, Set.class);
                            md.invoke(config, set);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("string".equalsIgnoreCase(type)) {
                        try {
                            Method md = config.getClass().getMethod(methodName, String.class);
                            md.invoke(config, value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return config;
    }

    /**
     * Walks the additional object's public getters named get...Op that return int; for getFooOp it
     * reads the String from getFoo and the current value from Configuration.getFoo, then applies
     * the op. A null value means the key was absent and the field is left as is. Add and subtract
     * change the current collection in place and set it back, string fields honour only replace,
     * and an op code other than add, subtract or replace changes nothing.
     */
    private Configuration mergeAdditionConfig(Configuration config, AdditionalConfigObject addConfigObj) {
        if (addConfigObj == null) {
            logger.info("non additional configuration, use base configuration only");
            return config;
        }

        Method[] methods = addConfigObj.getClass().getMethods();
        for (Method method : methods) {
            String methodName = method.getName();
            if (!methodName.startsWith("get") || !methodName.endsWith("Op")
                    || !method.getReturnType().equals(int.class)) {
                continue;
            }

            try {
                Integer type = (Integer) method.invoke(addConfigObj);

                // Strips "get" and "Op": getFooOp gives "Foo".
                String fieldName = methodName.substring(3, methodName.length() - 2);
                String value = (String) addConfigObj.getClass().getMethod("get" + fieldName)
                        .invoke(addConfigObj);

                if (value != null) {
                    // If origin is null or not the expected collection, the add or subtract step
                    // throws and the catch below skips only this field.
                    Object origin = config.getClass().getMethod("get" + fieldName).invoke(config);
                    Map<String, Set<String>> map = null;
                    Set<String> set = null;
                    Method md = null;

                    int pos = value.indexOf("|");
                    if (pos < 0) {
                        logger.warn("invalid config value: " + value);
                    } else {
                        String ds = value.substring(0, pos);
                        value = value.substring(pos + 1, value.length());
                        switch (type) {
                        case AdditionalConfigObject.TYPE_ADD:
                            if ("map".equalsIgnoreCase(ds)) {
                                map = (Map<String, Set<String>>) origin;
                                Map<String, Set<String>> newMap = parseStringToMap(value);
                                // putAll replaces a key's whole value set rather than merging the
                                // sets: base {a={href}} plus "map|a:title" gives {a={title}}.
                                map.putAll(newMap);
                                md = config.getClass().getMethod("set" + fieldName, Map.class);
                                md.invoke(config, map);
                            } else if ("set".equalsIgnoreCase(ds)) {
                                set = (Set<String>) origin;
                                Set<String> newSet = parseStringToSet(value);
                                set.addAll(newSet);
                                md = config.getClass().getMethod("set" + fieldName, Set.class);
                                md.invoke(config, set);
                            } else if ("string".equalsIgnoreCase(ds)) {
                                logger.warn("string-type config supports replace only");
                            }
                            break;
                        case AdditionalConfigObject.TYPE_SUBTRACT:
                            // Keys not in the base are ignored. A payload key with no values, as
                            // in "map|img" or "map|img:", drops the whole entry; otherwise only
                            // the listed values go, and the entry stays even if it becomes empty.
                            // Base {img={src, alt}} minus "map|img:alt" gives {img={src}}, minus
                            // "map|img" gives {}.
                            if ("map".equalsIgnoreCase(ds)) {
                                map = (Map<String, Set<String>>) origin;
                                Map<String, Set<String>> newMap = parseStringToMap(value);
                                Iterator<Entry<String, Set<String>>> it = newMap.entrySet().iterator();
                                while (it.hasNext()) {
                                    Entry<String, Set<String>> entry = it.next();
                                    set = map.get(entry.getKey());
                                    if (set == null) {
                                        continue;
                                    }
                                    Set<String> newSet = entry.getValue();
                                    if (newSet == null || newSet.size() == 0) {
                                        map.remove(entry.getKey());
                                    } else {
                                        set.removeAll(newSet);
                                        map.put(entry.getKey(), set);
                                    }
                                }
                                md = config.getClass().getMethod("set" + fieldName, Map.class);
                                md.invoke(config, map);
                            } else if ("set".equalsIgnoreCase(ds)) {
                                set = (Set<String>) origin;
                                Set<String> newSet = parseStringToSet(value);
                                set.removeAll(newSet);
                                md = config.getClass().getMethod("set" + fieldName, Set.class);
                                md.invoke(config, set);
                            } else if ("string".equalsIgnoreCase(ds)) {
                                logger.warn("string-type config supports replace only");
                            }
                            break;
                        case AdditionalConfigObject.TYPE_REPLACE:
                            // Replace ignores the current value and installs a freshly parsed
                            // collection or the raw string.
                            if ("map".equalsIgnoreCase(ds)) {
                                Map<String, Set<String>> newMap = parseStringToMap(value);
                                md = config.getClass().getMethod("set" + fieldName, Map.class);
                                md.invoke(config, newMap);
                            } else if ("set".equalsIgnoreCase(ds)) {
                                Set<String> newSet = parseStringToSet(value);
                                md = config.getClass().getMethod("set" + fieldName, Set.class);
                                md.invoke(config, newSet);
                            } else if ("string".equalsIgnoreCase(ds)) {
                                md = config.getClass().getMethod("set" + fieldName, String.class);
                                md.invoke(config, value);
                            }
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                continue;
            }
        }

        return config;
    }

    /**
     * Splits on commas, trims each part and drops blank ones: "a, ,b ,a" gives {a, b}, and an
     * empty string gives an empty set.
     */
    private Set<String> parseStringToSet(String value) {
        Set<String> ret = new HashSet<String>();
        
        String[] parts = value.split(",");
        int len = parts.length;
        for (int i=0; i<len; i++) {
            if (StringUtils.isBlank(parts[i])) {
                continue;
            }
            ret.add(parts[i].trim());
        }

        return ret;
    }

    /**
     * Splits entries on ";" and each entry on ":"; the trimmed first part is the key and the rest,
     * rejoined with ":", is parsed as a comma list, so "a:href:x,title" gives a={href:x, title}.
     * An entry without ":" maps its key to an empty set, a later duplicate key replaces an earlier
     * one, and an empty payload yields a single "" key with an empty set.
     */
    private Map<String, Set<String>> parseStringToMap(String value) {
        Map<String, Set<String>> map = new HashMap<String, Set<String>>();
        String[] pairs = value.split(";");
        for (String pair : pairs) {
            String[] parts = pair.split(":");
            if (parts.length < 2) {
                map.put(parts[0].trim(), new HashSet<String>());
            } else {
                StringBuilder sb = new StringBuilder(parts[1]);
                if (parts.length > 2) {
                    for (int i=2; i<parts.length; i++) {
                        sb.append(":"+ parts[i]);
                    }
                }
                map.put(parts[0].trim(), parseStringToSet(sb.toString()));
            }
        }

        return map;
    }
}
