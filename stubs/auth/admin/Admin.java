// Stand-in for the thin-client suite's admin library auth.admin.Admin and
// its data store: the store is a properties file holding, for each token
// ID, <id>.enabled (allowed or denied) and, once registered, <id>.logical,
// <id>.name, <id>.server and <id>.port.
package auth.admin;

import auth.sdk.RawToken;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class Admin {
    private Path store;
    private Properties data = new Properties();

    private Admin(Path store) {
	this.store = store;
    }

    /**
     * Reads the configuration at confPath, or at the system property
     * utadmin.conf where set: its key datastore names the store file,
     * relative to the configuration's folder. Null when either can't be read.
     */
    public static Admin getAdmin(String confPath) {
	Path conf = Paths.get(System.getProperty("utadmin.conf", confPath));
	Properties props = new Properties();
	try (InputStream in = new FileInputStream(conf.toFile())) {
	    props.load(in);
	    String datastore = props.getProperty("datastore");
	    if (datastore == null) {
		return null;
	    }
	    Admin admin = new Admin(conf.resolveSibling(datastore));
	    try (InputStream sin = new FileInputStream(admin.store.toFile())) {
		admin.data.load(sin);
	    } catch (FileNotFoundException e) {
		// no store file yet: an empty store
	    }
	    return admin;
	} catch (IOException e) {
	    return null;
	}
    }

    /** The token's record, or null for a token the store has never seen. */
    public RawToken getRawToken(String tokenId) {
	String enabled = data.getProperty(tokenId + ".enabled");
	return enabled == null ? null : new RawToken(tokenId, enabled);
    }

    public Object rawTokenIDtoLogicalTokenID(String rawId) {
	return data.getProperty(rawId + ".logical");
    }

    /**
     * Registers the token for the user's name with a new logical token ID
     * and writes the store; null when it can't be written. The last
     * argument is not kept by this stand-in.
     */
    public Object addSimpleUser2(String tokenId, String server, int port,
				 String name, Object other) {
	String logical = "user." + System.currentTimeMillis();
	data.setProperty(tokenId + ".enabled", "allowed");
	data.setProperty(tokenId + ".logical", logical);
	data.setProperty(tokenId + ".name", name);
	data.setProperty(tokenId + ".server", server);
	data.setProperty(tokenId + ".port", Integer.toString(port));
	try (OutputStream out = new FileOutputStream(store.toFile())) {
	    data.store(out, "RegisterGUI stand-in data store");
	    return logical;
	} catch (IOException e) {
	    return null;
	}
    }

    /** Nothing stays open: the store is written on each change. */
    public void closeConnection() {
    }
}
