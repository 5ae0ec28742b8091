/*
 * Checks str2Camel on an already camel-cased name and on an underscore-separated one; both get
 * each word capitalised.
 */
package com.lanvonix.generator.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class StringUtilTest {

    @Test
    public void str2CamelCapitalisesEachWordAndDropsUnderscores() {
        assertEquals("YxApplyCheckServer", StringUtil.str2Camel("yxApplyCheckServer"));
        assertEquals("YxApplyCheck", StringUtil.str2Camel("yx_apply_check"));
    }
}
