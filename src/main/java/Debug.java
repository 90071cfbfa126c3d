/*
 * Prints debug messages to standard output only after set_debug_string has given a non-null
 * string.
 */
import java.io.PrintWriter;

public class Debug {
  static String debug_string;
  static PrintWriter pw = null;

  public static void printme(String what) {
    if (debug_string != null) {
      System.out.println(what);
      System.out.flush();
    }
  }

  public static void set_debug_string(String value) {
    debug_string = value;
  }

}
