package com.braveto.helofit.utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class JSONHelperTest {

    // The session and friends scripts answer "success" as 1 or "1"; both must count as success.
    @Test
    public void successFlagReadAsNumberOrTextAndDefaultsWhenMissing() throws Exception {
        assertEquals(1, JSONHelper.getInt(new JSONObject("{\"success\":1}"), "success", 0));
        assertEquals(1, JSONHelper.getInt(new JSONObject("{\"success\":\"1\"}"), "success", 0));
        assertEquals(0, JSONHelper.getInt(new JSONObject("{\"description\":\"x\"}"), "success", 0));
        assertEquals(0, JSONHelper.getInt(new JSONObject("{\"success\":\"no\"}"), "success", 0));
    }
}
