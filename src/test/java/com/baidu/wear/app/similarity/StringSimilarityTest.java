/*
 * Checks exact similarity scores, the rejection of a null argument, and the prefix shared by
 * several strings.
 */
package com.baidu.wear.app.similarity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringSimilarityTest {

    @Test
    public void scoresJaroWinklerWithPrefixBoost() {
        assertEquals(0.96, StringSimilarity.similarity("martha", "marhta"), 0.0);
        assertEquals(1.0, StringSimilarity.similarity("zhang", "zhang"), 0.0);
        assertEquals(0.0, StringSimilarity.similarity("abc", "xyz"), 0.0);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsNull() {
        StringSimilarity.similarity(null, "a");
    }

    @Test
    public void commonPrefixOfSeveral() {
        // Worked: all three strings share "A" and "t", then the third characters "l", "o", "o"
        // differ, so the prefix stops at two characters.
        assertEquals("At", StringSimilarity.commonPrefix("Atlas", "Atomic Maths", "Atom"));
        assertEquals("", StringSimilarity.commonPrefix("abc", "xbc"));
    }
}
