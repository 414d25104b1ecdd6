package com.baidu.query.json.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneResultTest {

    @Test
    public void parsesPoiOrFirstReportPerNumber() throws Exception {
        JSONObject json = new JSONObject("{\"10086\":{\"poi\":{\"name\":\"中国移动\",\"status\":1}},"
                + "\"0105551\":{\"reports\":[{\"id\":2,\"count\":31,\"name\":\"骚扰电话\"},{\"id\":3,\"count\":1,\"name\":\"x\"}]}}");
        ArrayList<PhoneResult> results = PhoneResult.parseAll(json);
        assertEquals(2, results.size());
        for (PhoneResult r : results) {
            if (r.number.equals("10086")) {
                assertEquals("中国移动", r.poi.name);
                assertNull(r.reports);
            } else {
                assertNull(r.poi);
                assertEquals("骚扰电话", r.reports.name);
                assertEquals(31, r.reports.count);
            }
        }
    }

    @Test
    public void emptyAnswerGivesNoFirst() throws Exception {
        assertNull(PhoneResult.parseFirst(new JSONObject("{}")));
    }
}
