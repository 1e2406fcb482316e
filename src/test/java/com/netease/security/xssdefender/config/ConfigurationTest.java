package com.netease.security.xssdefender.config;

import static org.junit.Assert.assertEquals;

import com.netease.security.xssdefender.config.exception.IllegalConfigurationException;
import com.netease.security.xssdefender.filter.XSSFilter;

import org.junit.Test;

public class ConfigurationTest {

    @Test
    public void missingAdditionalFileFallsBackToTheBase() throws Exception {
        XSSFilter filter = new XSSFilter("classpath:no-such.properties", "x");
        assertEquals("<b>hi</b>", filter.getFilteredHTML("<b onclick=\"x()\">hi</b><script>alert(1)</script>"));
    }

    @Test(expected = IllegalConfigurationException.class)
    public void missingBaseFileIsAnIllegalConfiguration() throws Exception {
        new ConfigurationManagerImpl("classpath:no-such.properties").getConfiguration(null, null);
    }
}
