package mamo.utils;

/**
 * <p>
 * A utilities class for checks shared by the plugins.
 */
public abstract class Utils {

  /**
   * Tells whether the string can be parsed as an int.
   */
  public static boolean isInt(String number) {
    try {
      Integer.parseInt(number);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }
}
