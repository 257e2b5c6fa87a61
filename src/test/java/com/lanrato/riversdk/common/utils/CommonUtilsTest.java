package com.lanrato.riversdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void jsonMapRoundTripAndBrokenJson() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("code", "0");
        map.put("msg", "ok");
        assertEquals(map, CommonUtils.parseJsonToMap(CommonUtils.mapToJson(map)));
        assertTrue(CommonUtils.parseJsonToMap("{\"code\":").isEmpty());
        assertEquals("", CommonUtils.mapToJson(new LinkedHashMap<String, String>()));
    }
}
