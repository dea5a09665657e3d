/*
 * Checks JsonUtil.jsonFormat's line breaking and six-space indent, and that null gives an empty
 * string.
 */
package com.teltatra.sdk.allin.comp.tools_mock.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JsonUtilTest {

    @Test
    public void jsonFormatBreaksAfterEachBraceAndCommaIndentingSixSpacesALevel() {
        assertEquals("{\n      \"a\":1,\n      \"b\":[\n            2\n      ]\n}", JsonUtil.jsonFormat("{\"a\":1,\"b\":[2]}"));
        assertEquals("", JsonUtil.jsonFormat(null));
    }
}
