/*
 * Tests RegisterGUI through its AWT components in two ways: in-process frames whose buttons are
 * clicked and whose visible labels are read, and child JVMs that run this class's main so that
 * exit codes and printed output can be checked. Each test first writes a configuration with conf,
 * whose store file the program reads and writes. The gui method must set the utadmin.conf property
 * before constructing RegisterGUI. Every frame made is disposed after the test. The message texts
 * expected come from the Register resource bundle, not from literals.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Needs an X display (xvfb-run) and the Unix account of .ci/run.
public class RegisterGUITest {
  static final ResourceBundle rb = ResourceBundle.getBundle("Register");

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Every frame a test opens; dispose closes them after each test so windows don't pile up across
   * tests.
   */
  private List<Frame> frames = new ArrayList<>();

  @After public void dispose() {
    for (Frame f : frames) f.dispose();
  }

  // a configuration whose data store holds these lines; returns its path
  private String conf(String... store) throws Exception {
    // The store lines are written as given, so conf() with no arguments yields an empty store;
    // datastore=store is resolved beside the configuration file, naming this same file.
    Files.write(new File(tmp.getRoot(), "store").toPath(), Arrays.asList(store));
    File conf = new File(tmp.getRoot(), "utadmin.conf");
    Files.write(conf.toPath(), Arrays.asList("datastore=store"));
    return conf.getPath();
  }

  private RegisterGUI gui(String conf, String... args) {
    // Admin.getAdmin prefers this property over its argument, so it must be set before
    // construction; it stays set for later tests in the same JVM.
    System.setProperty("utadmin.conf", conf);
    RegisterGUI gui = new RegisterGUI(args);
    frames.add(gui);
    gui.setVisible(true);
    return gui;
  }

  /**
   * Depth-first: each matching child comes before its own descendants, and hidden components are
   * included too, which is why shown filters on isShowing.
   */
  static <T extends Component> List<T> find(Container c, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) found.add(type.cast(child));
      if (child instanceof Container) found.addAll(find((Container) child, type));
    }
    return found;
  }

  static void click(Container c, String label) {
    for (Button b : find(c, Button.class)) {
      if (b.getLabel().equals(label)) {
        // Sends the action event straight to the first button with that label, with no mouse
        // input; fail is reached only when no label matches.
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
        return;
      }
    }
    fail("no button " + label);
  }

  // the text of the labels on the card now shown
  static String shown(Container c) {
    StringBuilder text = new StringBuilder();
    for (Label l : find(c, Label.class)) {
      // Labels not on screen are skipped; each kept one ends with a newline, so labels "A" and "B"
      // give "A\nB\n".
      if (l.isShowing()) text.append(l.getText()).append('\n');
    }
    return text.toString();
  }

  private static String error(String key) {
    // The expected text of an error card holding exactly two labels: the message for key, then the
    // contact line.
    return rb.getString(key) + "\n" + rb.getString("Errors.PleaseContact") + "\n";
  }

  // In a child JVM: starts the program with args, types the name and
  // clicks the button labelled with the property click.
  public static void main(String[] args) throws Exception {
    RegisterGUI.main(args);
    EventQueue.invokeAndWait(() -> {
      // Runs on the event thread after main returns; the first frame listed is taken to be the
      // program's window.
      Frame f = Frame.getFrames()[0];
      if (System.getProperty("name") != null) {
        find(f, TextField.class).get(0).setText(System.getProperty("name"));
      }
      click(f, System.getProperty("click"));
    });
  }

  record Run(int code, String out) {}

  private Run child(String conf, String name, String click, String... args) throws Exception {
    // The child reuses this JVM's java binary, class path and library path, so it loads the same
    // classes and native libraries.
    List<String> cmd = new ArrayList<>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"),
        "-Djava.library.path=" + System.getProperty("java.library.path"),
        "-Dutadmin.conf=" + conf, "-Dclick=" + click));
    if (name != null) cmd.add("-Dname=" + name);
    cmd.add("RegisterGUITest");
    cmd.addAll(Arrays.asList(args));
    File out = tmp.newFile();
    // Standard error is merged into the output file, so Run.out holds both streams.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
    // A child still running after 30 seconds is killed and the test fails.
    if (!p.waitFor(30, TimeUnit.SECONDS)) {
      p.destroyForcibly();
      fail("child still running");
    }
    return new Run(p.exitValue(), Files.readString(out.toPath()));
  }

  @Test public void startShowsTokenAndUnixFieldsUnlessP() throws Exception {
    String conf = conf();
    RegisterGUI gui = gui(conf, "-t", "T1");
    assertTrue(shown(gui).contains("T1\n" + rb.getString("GUI.Caption.Name")));
    // With -t alone there are three text fields; adding -p leaves one.
    assertEquals(3, find(gui, TextField.class).size());
    assertEquals(1, find(gui(conf, "-t", "T1", "-p"), TextField.class).size());
  }

  @Test public void commandLineErrorsExit1() throws Exception {
    String conf = conf(), usage = rb.getString("Errors.CommandLine.Usage");
    Run run = child(conf, null, "", "-p");
    assertEquals(1, run.code);
    assertTrue(run.out.contains(rb.getString("Errors.CommandLine.NoTokenSpecified") + "\n" + usage));
    for (String opt : new String[] {"x", "t"}) {
      run = child(conf, null, "", "-" + opt);
      assertEquals(1, run.code);
      // "{0}" becomes the option letter: -x is unknown and -t lacks its value, and each must exit
      // with code 1.
      assertTrue(run.out, run.out.contains(rb.getString("Errors.CommandLine.InvalidOption")
          .replace("{0}", opt) + "\n" + usage));
    }
  }

  @Test public void startupTokenCheckShowsErrors() throws Exception {
    // A configuration path that doesn't exist makes getAdmin return null, which must show the
    // admin-server error.
    assertEquals(error("Errors.AdminServer"),
                 shown(gui(new File(tmp.getRoot(), "none").getPath(), "-t", "T1")));
    // T2 is marked denied, so it counts as disabled; T3 already has a logical ID, so it counts as
    // registered.
    String conf = conf("T2.enabled=denied", "T3.enabled=allowed", "T3.logical=user.3");
    assertEquals(error("Errors.DisabledToken"), shown(gui(conf, "-t", "T2")));
    assertEquals(error("Errors.AlreadyRegistered"), shown(gui(conf, "-t", "T3")));
    // Clicking OK on the error card ends the program with code 1.
    assertEquals(1, child(conf, null, rb.getString("GUI.Button.OK"), "-t", "T3").code);
  }

  @Test public void registerStoresTokenAndExits0() throws Exception {
    String conf = conf();
    // With -p only the name field is filled in before Register is clicked; success must exit with
    // code 0.
    assertEquals(0, child(conf, "Ann Tester", rb.getString("GUI.Button.RegisterToken"),
                          "-t", "T4", "-p").code);
    Properties store = new Properties();
    try (FileInputStream in = new FileInputStream(new File(tmp.getRoot(), "store"))) {
      store.load(in);
    }
    assertEquals("Ann Tester", store.getProperty("T4.name"));
    // The logical ID is built from the current time, so only its presence is checked.
    assertTrue(store.getProperty("T4.logical") != null);
    // A new window on the same configuration rereads the store and now treats T4 as registered.
    assertEquals(error("Errors.AlreadyRegistered"), shown(gui(conf, "-t", "T4")));
  }

  @Test public void emptyFieldsShowErrorAndOkFlipsBack() throws Exception {
    RegisterGUI gui = gui(conf(), "-t", "T5");
    // Only the first of the three fields is filled, so the register click must refuse.
    find(gui, TextField.class).get(0).setText("Ann Tester");
    click(gui, rb.getString("GUI.Button.RegisterToken"));
    assertEquals(rb.getString("Errors.FieldsNotFilledOut") + "\n", shown(gui));
    click(gui, rb.getString("GUI.Button.OK"));
    assertTrue(shown(gui).contains("T5"));
  }

  @Test public void resetFieldsEmptiesThem() throws Exception {
    RegisterGUI gui = gui(conf(), "-t", "T6");
    for (TextField tf : find(gui, TextField.class)) tf.setText("something");
    click(gui, rb.getString("GUI.Button.ResetFields"));
    for (TextField tf : find(gui, TextField.class)) assertEquals("", tf.getText());
  }

  @Test public void exitExits0() throws Exception {
    assertEquals(0, child(conf(), null, rb.getString("GUI.Button.Exit"), "-t", "T7").code);
  }

  @Test public void validateUserChecksUnixAccounts() throws Exception {
    RegisterGUI gui = gui(conf(), "-t", "T8");
    // Needs the Unix account regtest with this password on the test machine.
    assertTrue(gui.validateUser("regtest", "Reg-Test-42"));
    assertFalse(gui.validateUser("regtest", "wrong"));
    assertFalse(gui.validateUser("no-such-user", "Reg-Test-42"));
  }

  /**
   * The timeout stops the test if a modal dialog is never answered.
   */
  @Test(timeout = 20000) public void cdialogAnswersOkAndCancel() throws Exception {
    Frame parent = new Frame();
    frames.add(parent);
    parent.setBounds(100, 100, 400, 300);
    parent.setVisible(true);
    CDialog dialog = new CDialog(parent, "Yes", "No");
    dialog.set_message_text("Line one\nLine two", true);
    String[] labels = {"Yes", "No"};
    int[] answers = new int[2];
    // The same dialog is shown twice: clicking Yes must yield OK, clicking No must yield CANCEL.
    for (int i = 0; i < 2; i++) {
      int slot = i;
      // setVisible on the modal dialog blocks the event-thread task until a button closes it, so
      // the click comes from this thread; it waits until the dialog is showing, then queues the
      // click, which the modal loop still dispatches.
      new Thread(() -> {
        while (!dialog.isShowing()) Thread.onSpinWait();
        EventQueue.invokeLater(() -> click(dialog, labels[slot]));
      }).start();
      EventQueue.invokeAndWait(() -> {
        dialog.setVisible(true); // modal: returns once a button is clicked
        answers[slot] = dialog.get_answer();
      });
    }
    assertEquals(CDialog.OK, answers[0]);
    assertEquals(CDialog.CANCEL, answers[1]);
  }
}
