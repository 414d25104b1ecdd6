/*
 * Checks the lengths of generated digit codes, that each code holds the digit passed in, and that
 * none holds any listed digit pair or run.
 */
package com.baidu.speech.speakerrecognition.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DigitCodeGeneratorTest {

    /**
     * Fails on the first listed substring found in the code, with a message naming the code and
     * that substring.
     */
    private static void assertReadable(String code) {
        for (String bad : new String[] {"71", "41", "95", "65", "17", "14", "59", "1234", "7890"}) {
            assertFalse(code + " holds " + bad, code.contains(bad));
        }
    }

    @Test
    public void codeListGivesTwoEightDigitCodes() {
        // With digit 0, two codes of 8 digits come back, each holding a 0.
        ArrayList<String> codes = DigitCodeGenerator.generateCodeList(0);
        assertEquals(2, codes.size());
        for (String code : codes) {
            assertEquals(8, code.length());
            assertTrue(code.contains("0"));
            assertReadable(code);
        }
    }

    @Test
    public void verifyCodeHoldsTheDigit() {
        String code = DigitCodeGenerator.generateCode(7);
        assertEquals(6, code.length());
        assertTrue(code.contains("7"));
        assertReadable(code);
    }
}
