// Stand-in for the thin-client suite's auth.sdk.RawToken: a smart card
// token's record in the stand-in data store of auth.admin.Admin.
package auth.sdk;

public class RawToken {
    /** "allowed", or "denied" for a disabled token. */
    public String enabled;
    private String id;

    public RawToken(String id, String enabled) {
	this.id = id;
	this.enabled = enabled;
    }

    public String getID() {
	return id;
    }
}
