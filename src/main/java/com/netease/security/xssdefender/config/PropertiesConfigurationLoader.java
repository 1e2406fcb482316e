/*
 * Reads a Java properties file from disk, or from the classpath when the path starts with
 * "classpath:", and fills a BaseConfigObject or AdditionalConfigObject through reflective setters
 * named after the keys. For the base object each key foo calls setFoo(String). For additional
 * settings only keys under the filter name are read, shaped "<filter>.<field>.<op>", and each sets
 * both the field's raw string and its op code. A missing additional file yields null, while a
 * missing or unreadable base file is rethrown to the caller.
 */
package com.netease.security.xssdefender.config;

import com.netease.security.xssdefender.config.meta.AdditionalConfigObject;
import com.netease.security.xssdefender.config.meta.BaseConfigObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class PropertiesConfigurationLoader implements ConfigurationLoader {
    private static final Logger logger = Logger.getLogger(PropertiesConfigurationLoader.class);

    @Override
    public AdditionalConfigObject loadAdditionalConfiguration(
            String file, String name) {
        // A missing file is not an error here: returning null lets the manager keep the base
        // configuration.
        InputStream in = null;
        try {
            in = getInputStreamFromFile(file);
        } catch (FileNotFoundException e) {
            logger.error("additional configuration ["
                    + file + "] could not been found");
            return null;
        }
        
        Properties prop = new Properties();
        try {
            prop.load(in);
        } catch (IOException e) {
            logger.error("fail to load addtional configuration [" + file
                    + "]");
            return null;
        } finally {
            // Runs whether loading succeeded or failed, so the stream is closed on both paths.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // With a blank name the prefix is empty and every key in the file is considered; with name
        // "foo" only keys starting with "foo." are.
        String prefix = "";
        if (!StringUtils.isBlank(name)) {
            prefix = name + ".";
        }
        
        AdditionalConfigObject config = new AdditionalConfigObject();
        Set keys = prop.keySet();
        for (Object key : keys) {
            String k = (String) key;
            if (!k.startsWith(prefix)) {
                continue;
            }
            // A key needs a dot after the prefix and the field's first character: the part after
            // the last dot is the operation and the part before it is the field.
            int lastPos = k.lastIndexOf(".");
            // For prefix "foo." (length 4), "foo.tags.add" has its last dot at 8 and passes, while
            // "foo.add" has it at 3 and is rejected.
            if (lastPos <= prefix.length()) {
                logger.warn("invalid config: [" + k + "]");
                continue;
            }
            String value = prop.getProperty(k);
            // getProperty returns null for a value that is not a String; such a value is treated
            // as empty.
            if (value == null) {
                value = "";
            }
            // "foo.tags.add" gives attribute "Tags" and op text "add".
            String attrName = k.substring(prefix.length(), prefix.length()+1).toUpperCase()
                    + k.substring(prefix.length() + 1, lastPos);
            String type = k.substring(lastPos + 1);
            int opType = AdditionalConfigObject.TYPE_NONE;
            if ("add".equalsIgnoreCase(type)) {
                opType = AdditionalConfigObject.TYPE_ADD;
            } else if ("subtract".equalsIgnoreCase(type)) {
                opType = AdditionalConfigObject.TYPE_SUBTRACT;
            } else if ("replace".equalsIgnoreCase(type)) {
                opType = AdditionalConfigObject.TYPE_REPLACE;
            } else {
                // Any other op suffix, such as "foo.tags.remove", skips the key silently.
                continue;
            }
             
            // The op setter runs first in the same try, so if setTagsOp is missing the value is
            // not set either. When one field has several op keys, whichever the key iteration
            // reaches last wins.
            try {
                config.getClass()
                        .getMethod("set" + attrName + "Op", int.class)
                        .invoke(config, opType);

                config.getClass().getMethod("set" + attrName, String.class)
                        .invoke(config, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return config;
    }

    @Override
    public BaseConfigObject loadBaseConfiguration(String file)
            throws FileNotFoundException, IOException {
        InputStream in = null;
        try {
            in = getInputStreamFromFile(file);
        } catch (FileNotFoundException e) {
            logger.error("base configuration [" + file + "] could not been found");
            // Unlike the additional file, a missing base file is rethrown for the manager to wrap.
            throw e;
        }

        Properties prop = new Properties();
        try {
            prop.load(in);
        } catch (IOException e) {
            logger.error("io error while reading base configuration error");
            // The stream is closed before rethrowing because the close at the end is not reached
            // on this path.
            in.close();
            throw e;
        }

        BaseConfigObject config = new BaseConfigObject();
        Set keys = prop.keySet();
        Method method = null;
        for (Object key : keys) {
            String k = (String) key;
            String value = prop.getProperty(k);
            if (value == null) {
                value = "";
            }
            // Key "foo" maps to setFoo(String); keys without such a setter are logged and skipped,
            // and setter failures are printed per key.
            String methodName = "set" + k.substring(0, 1).toUpperCase()
                    + k.substring(1);
            try {
                method = config.getClass().getMethod(methodName, String.class);
            } catch (SecurityException e) {
                e.printStackTrace();
                continue;
            } catch (NoSuchMethodException e) {
                logger.error("configuration is not matching AdditionalConfigObject");
                e.printStackTrace();
                continue;
            }

            try {
                method.invoke(config, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * The 10 removed characters are the "classpath:" prefix; a missing resource throws
     * FileNotFoundException, as a missing file on disk does.
     */
    private InputStream getInputStreamFromFile(String file) throws FileNotFoundException {
        InputStream in = null;
        // Classpath resources are resolved through the calling thread's context class loader.
        if (file.startsWith("classpath:")) {
            file = file.substring(10);
            in = Thread.currentThread().getContextClassLoader()
                    .getResourceAsStream(file);
            if (in == null) {
                throw new FileNotFoundException(file);
            }
        } else {
            in = new FileInputStream(file);
        }
        return in;
    }
}
