/*
 * Builds random digit codes from shuffled digits. generateCodeList drops one of five digit pairs
 * and returns two 8-digit codes; generateCode drops one of seven pairs and returns one 6-digit
 * code that must contain the given digit. Both retry shuffles until isValidCode accepts the code.
 */
package com.baidu.speech.speakerrecognition.utility;

import android.text.TextUtils;

import com.baidu.speech.speakerrecognition.recognizer.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DigitCodeGenerator {
	
	public static String getDigits() {
		return "0123456789";
	}
	
	public static ArrayList<String> generateCodeList(int digits) {
	  ArrayList<String> result = new ArrayList<String>();
    int next = 0;
	  do {
	    // Pairs are the digits at i and i + 5, e.g. "05", "16" up to "49"; a pair holding the
	    // given digit is skipped.
	    for (int i = 0; i < 5; i++) {
	      String candidate1 = "0123456789".substring(i, i + 1);
	      String candidandate2 = "0123456789".substring(i + 5, i + 6);
        String candidate = candidate1 + candidandate2;
        if (candidate.contains(String.valueOf(digits))) {
          continue;
        }
        
        StringBuilder sb = new StringBuilder("0123456789");
  	    // Removing the higher index first keeps index i pointing at the right digit.
  	    sb.deleteCharAt(i + 5).deleteCharAt(i);
  	   
  	    while (true) {
  	      List<String> digits_list = Arrays.asList(sb.toString().split(""));
  	      
  	      Collections.shuffle(digits_list);
  	      
  	      String candidate_code = TextUtils.join("", digits_list);
  	      boolean valid = isValidCode(candidate_code);
  	      Logger.logDebug("candidate: " + candidate_code + ", " + valid);
  	      
  	    if (valid) {
  	      result.add(candidate_code);
  	      next++;
  	      break;
          }
        }
	      
        // Stops after the second accepted code. Example with digit 0: pair "05" is skipped, then
        // codes from "02345789" and "01345689" are returned.
        if (next >= 2) break;
	    }
	    if (next >= 2) break;
	  } while (true);
    return result;
  }
	
	public static String generateCode(int digits) {
    ArrayList<String> result_list = new ArrayList<String>();
    int next = 0;
    do {
      // Pairs here are i and i + 3, "03" up to "69"; only the first pair without the digit is
      // used.
      for (int i = 0; i < 7; i++) {
        String candidate1 = "0123456789".substring(i, i + 1);
        String candidandate2 = "0123456789".substring(i + 3, i + 4);
        String candidate = candidate1 + candidandate2;
        if (candidate.contains(String.valueOf(digits))) {
          continue;
        }
        
        StringBuilder sb = new StringBuilder("0123456789");
        sb.deleteCharAt(i + 3).deleteCharAt(i);
       
        String candidate_code = null;
        while (true) {
          List<String> digits_list = Arrays.asList(sb.toString().split(""));
          
          Collections.shuffle(digits_list);
          
          // Keeps the first 6 of the 8 shuffled digits; the shuffle repeats until the given digit
          // is among them and the code passes isValidCode.
          candidate_code = TextUtils.join("", digits_list).substring(0,6);
          if (candidate_code.contains(String.valueOf(digits))) {
            boolean valid = isValidCode(candidate_code);
            Logger.logDebug("candidate: " + candidate_code + ", " + valid);
            if (valid) break;
          }
        }
        result_list.add(candidate_code);
        next++;
        if (next >= 1) break;
      }
      if (next >= 1) break;
    } while (true);
    return result_list.get(0);
  }
	
	private static boolean isValidCode(String code) {
		// Rejects any listed two-digit pair and any run of four ascending digits, including
		// "7890"; e.g. "82345016" fails on "2345".
		if (code.contains("71")
		|| code.contains("41")
		|| code.contains("95")
		|| code.contains("65")
		|| code.contains("17")
		|| code.contains("14")
		|| code.contains("59")
		|| code.contains("0123")
		|| code.contains("1234")
		|| code.contains("2345")
		|| code.contains("3456")
		|| code.contains("4567")
		|| code.contains("5678")
		|| code.contains("6789")
		|| code.contains("7890")) {
			return false;
		}
		return true;
	}
}
