// Stand-in for the thin-client suite's auth.sdk.ParseOptions (the suite's
// SDK can't be had): the members RegisterGUI calls, with the parsing handed
// on to gnu.getopt.
package auth.sdk;

import gnu.getopt.Getopt;
import java.util.Enumeration;
import java.util.Hashtable;

public class ParseOptions {
    /** The letter of the last unknown option or option missing its value. */
    public char errorOpt;
    private Hashtable<Character, Object> values = new Hashtable<>();

    public ParseOptions(String[] args, String optstring) {
	Getopt g = new Getopt("RegisterGUI", args, optstring);
	g.setOpterr(false);
	int c;
	while ((c = g.getopt()) != -1) {
	    if (c == '?') {
		errorOpt = (char) g.getOptopt();
	    }
	    String arg = g.getOptarg();
	    values.put((char) c, arg == null ? "" : arg);
	}
    }

    /** One Character for each option seen; '?' stands for the wrong ones. */
    public Enumeration<Character> keys() {
	return values.keys();
    }

    public Object getValue(Character option) {
	return values.get(option);
    }
}
