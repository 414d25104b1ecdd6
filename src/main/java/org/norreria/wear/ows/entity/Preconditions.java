package org.norreria.wear.ows.entity;

import android.text.TextUtils;

/**
 * Static convenience methods that help a method or constructor check whether it
 * was invoked correctly (that is, whether its <i>preconditions</i> were met).
 *
 */
public final class Preconditions {

  /**
   * Ensures that an object reference passed as a parameter to the calling method is not null.
   *
   * @param reference an object reference
   * @return the non-null reference that was validated
   * @throws NullPointerException if {@code reference} is null
   */
  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException("null reference");
    }
    return reference;
  }

  /**
   * Ensures that an object reference passed as a parameter to the calling method is not null.
   *
   * @param reference an object reference
   * @param errorMessage the exception message to use if the check fails
   * @return the non-null reference that was validated
   * @throws NullPointerException if {@code reference} is null
   */
  public static <T> T checkNotNull(T reference, Object errorMessage) {
    if (reference == null) {
      // A null message becomes the text "null".
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return reference;
  }

  /**
   * Ensures that string reference passed as a parameter to the calling method is not null or empty.
   *
   * @param string a string reference to check
   * @return the string
   * @throws IllegalArgumentException if the string is null or empty
   */
  public static String checkNotEmpty(String string) {
    // TextUtils.isEmpty treats both null and "" as empty. A whitespace-only string passes.
    if (TextUtils.isEmpty(string)) {
      throw new IllegalArgumentException("Given String is empty or null");
    }
    return string;
  }

  /**
   * Ensures that string reference passed as a parameter to the calling method is not null or empty.
   *
   * @param string a string reference to check
   * @param errorMessage the exception message to use if the check fails
   * @return the string
   * @throws IllegalArgumentException if the string is null or empty
   */
  public static String checkNotEmpty(String string, Object errorMessage) {
    if (TextUtils.isEmpty(string)) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
    return string;
  }

  /**
   * Ensures the truth of an expression involving the state of the calling
   * instance, but not involving any parameters to the calling method.
   *
   * @param expression a boolean expression
   * @throws IllegalStateException if {@code expression} is false
   */
  public static void checkState(boolean expression) {
    if (!expression) {
      // Thrown without a message. Use the overload below when the cause matters.
      throw new IllegalStateException();
    }
  }

  /**
   * Ensures the truth of an expression involving the state of the calling instance, but not involving any parameters to
   * the calling method.
   *
   * @param expression       a boolean expression
   * @param errorMessage the exception message to use if the check fails
   * @throws IllegalStateException if {@code expression} is false
   */
  public static void checkState(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalStateException(String.valueOf(errorMessage));
    }
  }

  /**
   * Throws IllegalArgumentException carrying String.valueOf(errorMessage) when expression is
   * false.
   */
  public static void checkArgument(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
  }

  /**
   * Helper method for implementing {@link Object#equals}
   */
  public static boolean equal(Object a, Object b) {
    // a == b covers two nulls and the same instance. Otherwise a's equals decides, so equal(a, b)
    // may differ from equal(b, a).
    return a == b || (a != null && a.equals(b));
  }

}
