package com.baidu.wear.app.similarity;

/**
 * Class that represent the similarity between two Strings.
 * 
 * The implementation here is Jaro Winkler Similarity (JaroWinklerSimilarity)
 */
public class StringSimilarity {

    /**
     * Calculates the similarity (a number within 0 and 1) between two strings.
     * 
     * @param s1
     *            The first string to compare.
     * @param s2
     *            The second string to compare.
     * @return The similarity score.
     */
    public static double similarity(CharSequence s1, CharSequence s2) {
        if (s1 == null || s2 == null) {
            throw new IllegalArgumentException("Strings must not be null");
        }

        double jaroScore = jaroScore(s1, s2);

        // length of the common prefix, at most 4
        int l = prefixLength(s1.toString().toLowerCase(), s2.toString().toLowerCase());

        // prefix scaling factor
        double p = 0.1;

        // Winkler adjustment: boost the Jaro score by the common prefix
        double r = jaroScore + l * p * (1.0 - jaroScore);

        return Math.round(r * 100) / 100.0;
    }

    /**
     * Compute the Jaro Score for two strings
     */
    private static double jaroScore(CharSequence s1, CharSequence s2) {
        // a is the longer string, b the shorter one, both lower-cased
        String a;
        String b;
        if (s1.length() > s2.length()) {
            a = s1.toString().toLowerCase();
            b = s2.toString().toLowerCase();
        } else {
            b = s1.toString().toLowerCase();
            a = s2.toString().toLowerCase();
        }

        // match window: half the length of the shorter string, plus one
        int halflen = b.length() / 2 + 1;

        // get common characters
        String common1 = matchingChars(a, b, halflen);
        String common2 = matchingChars(b, a, halflen);

        // check for zero in common
        if (common1.length() == 0 || common2.length() == 0) {
            return 0.0;
        }

        // common strings of different length score 0
        if (common1.length() != common2.length()) {
            return 0;
        }

        // get the number of transposition
        int transpositions = transpositions(common1, common2);

        // calculate jaro metric
        double dw = (common1.length() / ((double) a.length())
                + common2.length() / ((double) b.length()) + (common1.length() - transpositions)
                / ((double) common1.length()))
                / 3.0;
        return dw;
    }

    /*
     * The method matchingChars finds the characters of the first string that
     * also occur in the second one within limit distance of the same position.
     * Each character of the second string is matched at most once. The matched
     * characters are returned in the order of the first string.
     */
    private static String matchingChars(CharSequence a, CharSequence b, int limit) {
        StringBuilder common = new StringBuilder();
        StringBuilder copy = new StringBuilder(b);
        for (int i = 0; i < a.length(); i++) {
            char ch = a.charAt(i);
            boolean found = false;
            // See if the character occurs within limit distance
            for (int j = Math.max(0, i - limit); !found && j < Math.min(i + limit, b.length()); j++) {
                if (copy.charAt(j) == ch) {
                    found = true;
                    common.append(ch);
                    // set the character to a delimiter to avoid counting it
                    // twice
                    copy.setCharAt(j, '*');
                }
            }
        }
        return common.toString();
    }

    /*
     * The method transpositions counts the positions in which the two matched
     * sequences differ, divided by two.
     */
    private static int transpositions(CharSequence common1, CharSequence common2) {
        int n = 0;
        for (int i = 0; i < common1.length(); i++) {
            if (common1.charAt(i) != common2.charAt(i)) {
                n++;
            }
        }
        return n / 2;
    }

    /*
     * The method prefixLength finds the length of common prefix of two strings,
     * capped at 4.
     */
    private static int prefixLength(CharSequence s1, CharSequence s2) {
        int n = commonPrefix(s1.toString(), s2.toString()).length();
        return n <= 4 ? n : 4;
    }

    /**
     * Returns the longest common prefix of the provided strings. If
     * <p>
     * {@code String[] str = {"Atlas", "Atomic Maths", "Atom"};} is provided,
     * for example, <tt>"At"</tt> will be returned.
     * <p>
     * Returns an empty String if no common prefix can be found.
     * 
     * @param strs
     *            the strings to search for the longest common prefix.
     * @return the longest common prefix of the supplied strings.
     */
    public static String commonPrefix(String... strs) {
        if (strs == null || strs.length == 0) {
            return "";
        }

        final int smallestIndexOfDiff = commonPrefixLength((CharSequence[]) strs);
        if (smallestIndexOfDiff == -1) {
            // all strings were identical
            if (strs[0] == null) {
                return "";
            }
            return strs[0];
        } else if (smallestIndexOfDiff == 0) {
            // there were no common initial characters
            return "";
        } else {
            // we found a common initial character sequence
            return strs[0].substring(0, smallestIndexOfDiff);
        }
    }

    /**
     * Finds the length of longest common prefix among the provided String
     * objects.
     * <p>
     * For example, <tt>(narrow, normal, norm, no)</tt> returns {@code 1}, as
     * the common prefix is <tt>"n"</tt>.
     * <p>
     * Returns {@code -1} if fewer than two strings are given or all of them
     * are equal, and {@code 0} if there is no common prefix.
     * 
     * @param str
     *            the strings to compare
     * @return the length of the common prefix
     */
    public static int commonPrefixLength(CharSequence... str) {
        if (str == null || str.length <= 1) {
            return -1;
        }
        boolean anyStringIsNull = false;
        boolean allStringsAreNull = true;
        final int arrayLen = str.length;
        int minLen = Integer.MAX_VALUE;
        int maxLen = 0;
        for (int i = 0; i < arrayLen; i++) {
            if (str[i] == null) {
                anyStringIsNull = true;
                minLen = 0;
            } else {
                minLen = Math.min(str[i].length(), minLen);
                maxLen = Math.max(str[i].length(), maxLen);
                allStringsAreNull = false;
            }
        }
        if (allStringsAreNull || (maxLen == 0 && !anyStringIsNull)) {
            return -1;
        }
        if (minLen == 0) {
            return 0;
        }
        int shortestCommonPrefixLength = -1;
        for (int stringCharIndex = 0; stringCharIndex < minLen; stringCharIndex++) {
            final char ch = str[0].charAt(stringCharIndex);
            for (int allStringsIndex = 1; allStringsIndex < arrayLen; allStringsIndex++) {
                final CharSequence charSeq = str[allStringsIndex];
                if (charSeq.charAt(stringCharIndex) != ch) {
                    shortestCommonPrefixLength = stringCharIndex;
                    break;
                }
            }
            if (shortestCommonPrefixLength != -1) {
                break;
            }
        }
        if (shortestCommonPrefixLength == -1 && minLen != maxLen) {
            // the shortest string is a prefix of all the others,
            // which are not all of the same length
            shortestCommonPrefixLength = minLen;
        }
        return shortestCommonPrefixLength;
    }
}
