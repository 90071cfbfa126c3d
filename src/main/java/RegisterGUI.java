/*
 * Runs a registration window that links a token, named on the command line, to a user name through
 * an admin server connection. The constructor parses options, builds two cards in a CardLayout
 * (the registration form and a message card), centers the frame, then checks the token with the
 * admin server and may switch straight to the message card. Button clicks go to one listener,
 * which checks the input, optionally verifies a Unix username and password through a native
 * method, and registers the user. showError shares the okAction field with the listener: it
 * decides whether OK returns to the form or exits.
 */
import auth.admin.Admin;
import auth.sdk.ParseOptions;
import auth.sdk.RawToken;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class RegisterGUI extends Frame {
    /**
     * Server name and port passed with every registration request in addSimpleUser2.
     */
    static final String SERVER_NAME = "localhost";
    static final int SERVER_PORT = 7007;
    /**
     * Values for okAction: FLIP_CARD makes OK return to the form, EXIT makes OK close the
     * connection and exit with status 1.
     */
    static final int FLIP_CARD = 1;
    static final int EXIT = 2;

    private Panel cardHolder;
    private Panel mainCard, errorCard;

    private Panel messagePanel, fieldsPanel, buttonsPanel, legalPanel;
    private Label headlineLabel, messageLabel[], tokenCap, tokenLabel, nameCap, unameCap, passwdCap,
	legalLabel;
    private TextField nameTF, unameTF, passwdTF;
    private Button registerButton, resetButton, okButton, exitButton;

    private CMultiLineLabel errorMessage;
    private int okAction = FLIP_CARD;
    private Admin uta;
    private ResourceBundle rb;
    /**
     * Cleared by the p option; when false the Unix username and password fields are never created,
     * so unameTF and passwdTF stay null and the listener must not touch them.
     */
    private boolean validateNeeded = true;


    public RegisterGUI(String[] args) {
	super();
	String tokenId = null;

	// Open locale-specific resource bundle
	try {
	    // Every visible string comes from this bundle, so without it the program exits at once
	    // with status 1.
	    rb = ResourceBundle.getBundle("Register");
	} catch(MissingResourceException e) {
	    System.err.print("Error: could not find resource bundle\n");
	    System.exit(1);
	}

	// Each option found is handled once; t supplies the token id as a String value and p only
	// clears validateNeeded. Any other option prints an invalid-option message naming
	// options.errorOpt, then the usage text, and exits with status 1.
	ParseOptions options = new ParseOptions(args, "t:p");
	for (Enumeration e = options.keys(); e.hasMoreElements(); ) {
	    char option = ((Character)e.nextElement()).charValue();
	    Object value = options.getValue(option);
	    switch (option) {
	    case 't':
		tokenId = (String)value;
		break;
	    case 'p':
		validateNeeded = false;
		break;
	    default:
		String msg = simple_msg("Errors.CommandLine.InvalidOption", options.errorOpt);
		System.err.print(msg + "\n");
		usage();
		System.exit(1);
	    }
	}
	// The token id is required; it becomes the text of tokenLabel, which the register action later
	// reads back.
	if (tokenId == null) {
	    String msg = rb.getString("Errors.CommandLine.NoTokenSpecified");
	    System.err.print(msg + "\n");
	    usage();
	    System.exit(1);
	}

	setLayout(new GridBagLayout());
	setVisible(false);
	setTitle(rb.getString("GUI.Title"));
	cardHolder = new Panel();
	// The two cards are switched by name, "mainCard" and "errorCard", in the listener and in
	// showError.
	cardHolder.setLayout(new CardLayout(0, 0));
	gridBagAdd(this, cardHolder, 0, 0, 1, 1,
		   GridBagConstraints.CENTER,
		   15, 15, 15, 15,
		   GridBagConstraints.NONE, 0, 0);

	// Define "main card"
	mainCard = new Panel(new GridBagLayout());
	cardHolder.add("mainCard", mainCard);


	// Define error-message card
	errorCard = new Panel(new GridBagLayout());
	cardHolder.add("errorCard", errorCard);
	// Up to three message lines, each padded by 6 pixels; lines of a message beyond the third are
	// dropped.
	errorMessage = new CMultiLineLabel("", Label.CENTER, 3); // 3 lines...
	errorMessage.set_line_padding(6);
	gridBagAdd(errorCard, errorMessage, 
		   0, 0, 1, 1,
		   GridBagConstraints.CENTER,
		   0, 0, 0, 0,
		   GridBagConstraints.NONE, 0, 0);
	okButton = new Button(rb.getString("GUI.Button.OK"));
	gridBagAdd(errorCard, okButton,
		   0, 1, 1, 1,
		   GridBagConstraints.CENTER,
		   15, 0, 0, 0,
		   GridBagConstraints.NONE, 0, 0);


	// Define "main card" constituent panels


	// Panel 1

	messagePanel = new Panel(new GridBagLayout());
	headlineLabel = new Label(rb.getString("GUI.Headline"));
	headlineLabel.setFont(new Font("Dialog", Font.BOLD, 16));
	gridBagAdd(messagePanel, headlineLabel,
		   0, 0, 1, 1,
		   GridBagConstraints.CENTER, 
		   0, 0, 0, 0,
		   GridBagConstraints.NONE, 0, 0);

	messageLabel = new Label[3];
	messageLabel[0] = new Label(rb.getString("GUI.Line1"));
	messageLabel[1] = new Label(rb.getString("GUI.Line2"));
	messageLabel[2] = new Label(rb.getString("GUI.Line3"));

	gridBagAdd(messagePanel, messageLabel[0],
		   0, 1, 1, 1,
		   GridBagConstraints.WEST,
		   10, 0, 0, 0,
		   GridBagConstraints.NONE, 0, 0);
	gridBagAdd(messagePanel, messageLabel[1],
		   0, 2, 1, 1,
		   GridBagConstraints.WEST,
		   0, 0, 0, 0,
		   GridBagConstraints.NONE, 0, 0);
	gridBagAdd(messagePanel, messageLabel[2],
		   0, 3, 1, 1,
		   GridBagConstraints.WEST, 0, 0, 0, 0,
		   GridBagConstraints.NONE, 0, 0);

	gridBagAdd(mainCard, messagePanel,
		   0, 0, 1, 1,
		   GridBagConstraints.CENTER, 5, 5, 10, 5,
		   GridBagConstraints.NONE, 0, 0);


	// Panel 2

	fieldsPanel = new Panel(new GridBagLayout());

	tokenCap = new Label(rb.getString("GUI.Caption.TokenID") + ":");
	tokenCap.setFont(new Font("Dialog", Font.BOLD, 12));
	gridBagAdd(fieldsPanel, tokenCap,
		   0, 0, 1, 1,
		   GridBagConstraints.EAST, 0, 0, 0, 0,
		   GridBagConstraints.NONE, 0, 0);
	tokenLabel = new Label(tokenId);
	gridBagAdd(fieldsPanel, tokenLabel,
		   1, 0, 1, 1,
		   GridBagConstraints.WEST, 0, 0, 0, 0,
		   GridBagConstraints.NONE, 0, 0);

	nameCap = new Label(rb.getString("GUI.Caption.Name") + ":");
	nameCap.setFont(new Font("Dialog", Font.BOLD, 12));
	gridBagAdd(fieldsPanel, nameCap,
		   0, 1, 1, 1,
		   GridBagConstraints.EAST, 0, 0, 0, 0,
		   GridBagConstraints.NONE, 0, 0);
	nameTF = new TextField(20);
	gridBagAdd(fieldsPanel, nameTF,
		   1, 1, 1, 1,
		   GridBagConstraints.WEST, 0, 0, 0, 0,
		   GridBagConstraints.NONE, 0, 0);

	// Rows 2 and 3 of the form exist only when validation is on; with p the form ends after the
	// name row.
	if (validateNeeded) {
	    unameCap = new Label(rb.getString("GUI.Caption.UnixUsername") + ":");
	    unameCap.setFont(new Font("Dialog", Font.BOLD, 12));
	    gridBagAdd(fieldsPanel, unameCap,
		       0, 2, 1, 1,
		       GridBagConstraints.EAST, 0, 0, 0, 0,
		       GridBagConstraints.NONE, 0, 0);
	    unameTF = new TextField(20);
	    gridBagAdd(fieldsPanel, unameTF,
		       1, 2, 1, 1,
		       GridBagConstraints.WEST, 0, 0, 0, 0,
		       GridBagConstraints.NONE, 0, 0);
	}

	if (validateNeeded) {
	    passwdCap = new Label(rb.getString("GUI.Caption.UnixPassword") + ":");
	    passwdCap.setFont(new Font("Dialog", Font.BOLD, 12));
	    gridBagAdd(fieldsPanel, passwdCap,
		       0, 3, 1, 1,
		       GridBagConstraints.EAST, 0, 0, 0, 0,
		       GridBagConstraints.NONE, 0, 0);
	    passwdTF = new TextField(20);
	    passwdTF.setEchoChar('*');
	    gridBagAdd(fieldsPanel, passwdTF,
		       1, 3, 1, 1,
		       GridBagConstraints.WEST, 0, 0, 0, 0,
		       GridBagConstraints.NONE, 0, 0);
	}

	gridBagAdd(mainCard, fieldsPanel,
		   0, 1, 1, 1,
		   GridBagConstraints.CENTER, 5, 5, 5, 5,
		   GridBagConstraints.NONE, 0, 0);


	// Panel 3

	buttonsPanel = new Panel(new GridBagLayout());
	registerButton = new Button(rb.getString("GUI.Button.RegisterToken"));
	gridBagAdd(buttonsPanel, registerButton,
		   0, 0, 1, 1,
		   GridBagConstraints.WEST, 0, 0, 0, 0,
		   GridBagConstraints.NONE, 0, 0);
	resetButton = new Button(rb.getString("GUI.Button.ResetFields"));
	gridBagAdd(buttonsPanel, resetButton,
		   1, 0, 1, 1,
		   GridBagConstraints.WEST, 0, 10, 0, 0,
		   GridBagConstraints.NONE, 0, 0);
	exitButton = new Button(rb.getString("GUI.Button.Exit"));
	gridBagAdd(buttonsPanel, exitButton,
		   2, 0, 1, 1,
		   GridBagConstraints.WEST, 0, 20, 0, 0,
		   GridBagConstraints.NONE, 0, 0);

	gridBagAdd(mainCard, buttonsPanel,
		   0, 2, 1, 1,
		   GridBagConstraints.CENTER, 10, 0, 10, 0,
		   GridBagConstraints.NONE, 0, 0);


	// Panel 4

	legalPanel = new Panel(new GridBagLayout());
	legalLabel = new Label(rb.getString("GUI.legalNotice"));
	gridBagAdd(legalPanel, legalLabel,
		   0, 1, 1, 1,
		   GridBagConstraints.WEST, 0, 0, 0, 0,
		   GridBagConstraints.NONE, 0, 0);

	gridBagAdd(mainCard, legalPanel,
		   0, 3, 1, 1,
		   GridBagConstraints.WEST, 0, 0, 0, 0,
		   GridBagConstraints.NONE, 0, 0);


	// Put the frame in the middle of the screen.

	Toolkit toolkit = getToolkit();
	// Centers the frame on the screen after pack gives its real size; e.g. a 1024x768 screen and a
	// 400x300 frame give (512-200, 384-150) = (312, 234). A frame larger than the screen clamps to
	// 0.
	if (toolkit != null) {
	    Dimension sz = toolkit.getScreenSize();
	    setLocation(sz.width/2, sz.height/2);
	    pack();
	    Dimension frame_sz = getSize();
	    int new_x, new_y;
	    new_x = (sz.width / 2) - (frame_sz.width / 2);
	    new_y = (sz.height / 2) - (frame_sz.height / 2);
	    if (new_x < 0) {
		new_x = 0;
	    }
	    if (new_y < 0) {
		new_y = 0;
	    }
	    setLocation(new_x, new_y);
	}

	// One listener serves all four buttons and tells them apart by event source.
	ActionL actionL= new ActionL();
	registerButton.addActionListener(actionL);
	resetButton.addActionListener(actionL);
	okButton.addActionListener(actionL);
	exitButton.addActionListener(actionL);

	// If no admin object is returned, uta stays null and the message card is shown with EXIT, so
	// OK ends the program; the exit paths test uta before closing the connection.
	if ((uta = Admin.getAdmin("/etc/opt/SUNWut/utadmin.conf")) == null) {
	    String errmsg = new StringBuffer(rb.getString("Errors.AdminServer")).
		append("\n").append(rb.getString("Errors.PleaseContact")).toString();
	    showError(errmsg, EXIT);
	} else {
	    RawToken rawToken;

	    // A token unknown to the server gets no message here and the form stays in front; a denied
	    // token, or one already mapped to a logical token id, shows an exit-only message.
	    if ((rawToken = uta.getRawToken(tokenId)) != null) {
		if (rawToken.enabled.equals("denied")) {
		    String errmsg = new StringBuffer(rb.getString("Errors.DisabledToken")).
			append("\n").append(rb.getString("Errors.PleaseContact")).toString();

		    showError(errmsg, EXIT);
		} else if (uta.rawTokenIDtoLogicalTokenID(rawToken.getID()) != null) {
		    String errmsg = new StringBuffer(rb.getString("Errors.AlreadyRegistered")).
			append("\n").append(rb.getString("Errors.PleaseContact")).toString();

		    showError(errmsg, EXIT);
		}
	    }

	}
    }

    class ActionL implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    Object source = e.getSource();

	    if (source == registerButton) {
		String name, uname, passwd, token_id;

		// The name and username are trimmed, so all-blank input counts as empty; the password is
		// taken as typed.
		name = nameTF.getText().trim();
		if (validateNeeded) {
		    uname = unameTF.getText().trim();
		    passwd = passwdTF.getText();
		    if (name.length() == 0 ||
			uname.length() == 0 ||
			passwd.length() == 0) {
			showError(rb.getString("Errors.FieldsNotFilledOut"), FLIP_CARD);
			return;
		    }
		} else {
		    uname = null;
		    passwd = null;
		    if (name.length() == 0) {
			showError(rb.getString("Errors.FieldsNotFilledOut"), FLIP_CARD);
			return;
		    }
		}

		// validateUser runs only here, after the fields are non-empty; a failed check lets OK flip
		// back to the form.
		if (validateNeeded && !validateUser(uname, passwd)) {
		    showError(rb.getString("Errors.InvalidUsername"), FLIP_CARD);
		    return;
		}

		token_id = tokenLabel.getText();
		// A null result from addSimpleUser2 means registration failed and OK will exit with status
		// 1; otherwise the connection is closed and a confirmation replaces the form.
		if (uta.addSimpleUser2(token_id,
				       SERVER_NAME,
				       SERVER_PORT,
				       name,
				       null) == null) {
		    showError(rb.getString("Errors.CouldntRegister"), EXIT);
		} else {
		    uta.closeConnection();
		    showError(rb.getString("GUI.RegConfirmation"), EXIT);
		    // With okAction EXIT, a click here would exit with status 1; disabling it leaves the
		    // timed exit below to end with status 0.
		    okButton.setEnabled(false);
		    // wait off the event thread so the card gets painted; OK stays idle
		    new Thread(() -> {
			try {
			    Thread.sleep(4000); // 4 seconds
			} catch (InterruptedException ignored) {
                            // don't think anyone will interrupt...
			}
			System.exit(0);
		    }).start();

		}
	    } else if (source == resetButton) {
		nameTF.setText("");
		if (validateNeeded) {
		    unameTF.setText("");
		    // Clears the password while it briefly uses the username field's echo character, then
		    // masks it again with '*'.
		    passwdTF.setEchoChar(unameTF.getEchoChar());
		    passwdTF.setText("");
		    passwdTF.setEchoChar('*');
		}
	    } else if (source == okButton) {
		// okAction was set by the last showError call; it starts as FLIP_CARD.
		if (okAction == FLIP_CARD) {
		    CardLayout cl = (CardLayout)(cardHolder.getLayout());
		    cl.show(cardHolder, "mainCard");
		} else if (okAction == EXIT) {
		    if (uta != null) uta.closeConnection();
		    // Leaving through the message card exits with status 1, the Exit button with 0.
		    System.exit(1);
		}
	    } else if (source == exitButton) {
		if (uta != null) uta.closeConnection();
		System.exit(0);
	    }
	}
    }

    /* place any single component in GridBagLayout */
    private void gridBagAdd(Container cont,
			    Component comp, 
			    int x, int y,
			    int width, int height,
			    int anchor, 
			    int top, int left, int bottom, int right,
			    int fill,
			    int weightx, int weighty) {
	GridBagConstraints c = new GridBagConstraints();
	c.gridx = x;
	c.gridy = y;
	c.gridwidth = width;
	c.gridheight = height;
	c.anchor = anchor;
	// Insets are set only when some margin is positive; otherwise the default zero insets stay, so
	// negative margins are ignored.
	if (top > 0 || left > 0 || bottom > 0 || right > 0)
	    c.insets = new Insets(top, left, bottom, right);
	c.fill = fill;
	c.weightx = weightx;
	c.weighty = weighty;
	cont.add(comp, c);
    }

    /**
     * Builds the frame, which may exit during construction for bad options, then shows it.
     */
    public static void main(String[] args) {
	RegisterGUI gui = new RegisterGUI(args);
	gui.setVisible(true);
    }


    /**
     * Implemented in the native library loaded by the static block below; a call fails with
     * UnsatisfiedLinkError if that library does not provide it.
     */
    native public boolean validateUser(String username, String password);

    static {
	// Runs when the class loads, before main, so a missing library stops the program before any
	// window appears.
	System.loadLibrary("register");
    }

    /**
     * Sets the OK action first, then resizes the message labels and shows the message card; the
     * same card serves errors and the success confirmation.
     */
    private void showError(String message, int action) {
	okAction = action;
	errorMessage.set_text(message);
	((CardLayout)cardHolder.getLayout()).show(cardHolder, "errorCard");
    }

    /**
     * Formats a bundle message whose {0} placeholder receives the single character, e.g. the
     * unrecognised option letter.
     */
    private String simple_msg(String key, char arg) {
	Object[] messageArgs; 

	messageArgs = new Object[1];
	messageArgs[0] = Character.toString(arg);
	String msg = rb.getString(key);
	msg = MessageFormat.format(msg, messageArgs);
	return msg;
    }

    private void usage() {
	// Printed to standard error before each command-line exit.
	System.err.print(rb.getString("Errors.CommandLine.Usage") + "\n");
    }

}
