package com.esri.ia.utils;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class IALoggerTest {
    /** Asking for the logger again adds no second console appender. */
    @Test
    public void oneAppenderForManyCalls() {
        IALogger.getLogger();
        assertEquals(1, Collections.list(IALogger.getLogger().getAllAppenders()).size());
    }
}
