/*
 * Builds a modal dialog that shows up to three centered lines of message text above an OK button
 * and an optional cancel button, and records which one was pressed. Callers set the text with
 * set_message_text, then call setVisible(true), which centers the dialog over its parent frame and
 * blocks until a button hides it; get_answer then reports OK or CANCEL. The answer field is shared
 * between setVisible and the button listener, which depend on running in that order.
 */
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CDialog extends Dialog {

  private Panel panel;
  private Button button[];
  /**
   * Holds NO_ANSWER_YET while shown, POPPED_DOWN once hidden, then OK or CANCEL if a button caused
   * the hide.
   */
  private int answer;
  private CMultiLineLabel cml;
  private Frame parent_component;

  public static final int OK = 1;
  public static final int CANCEL = 0;
  public static final int POPPED_DOWN = -1;
  public static final int NO_ANSWER_YET = -2;

  public CDialog(Frame parent_component, String ok_text, String cancel_text) {
    super(parent_component, true);

    GridBagConstraints gbc = new GridBagConstraints();

    this.parent_component = parent_component;

    setLayout(new GridBagLayout());

    setTitle("CDialog");

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(10, 10, 0, 10);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    cml = new CMultiLineLabel("", Label.CENTER, 3); // 3 lines...
    cml.set_line_padding(4);
    add(cml, gbc);

    Panel p = new Panel(new GridBagLayout());

    button = new Button[2];

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(10, 10, 10, 10);
    gbc.fill = GridBagConstraints.NONE;
    button[0] = new Button(ok_text);
    p.add(button[0], gbc);

    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.insets = new Insets(10, 10, 10, 10);
    gbc.fill = GridBagConstraints.NONE;
    button[1] = new Button(cancel_text);
    p.add(button[1], gbc);

    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.insets = new Insets(0, 0, 0, 0);
    add(p, gbc);

    pack();

    ActionL actionL = new ActionL();
    button[0].addActionListener(actionL);
    button[1].addActionListener(actionL);
  }

  public int get_answer() {
    return answer;
  }

  public void setVisible(boolean show) {
    if (show == true) {
      answer = NO_ANSWER_YET;
    } else {
      answer = POPPED_DOWN;
    }

    Rectangle rect = parent_component.getBounds();
    Dimension sz = getSize();

    int new_x, new_y;

    // Centers on the parent; e.g. a parent at x=100 with width 800 and a dialog of width 300 gives
    // 100+400-150=350. A negative result is clamped to 0, so the dialog never starts left of or
    // above the screen origin.
    new_x = rect.x + rect.width / 2 - sz.width / 2;
    new_y = rect.y + rect.height / 2 - sz.height / 2;

    if (new_x < 0) {
      new_x = 0;
    }

    if (new_y < 0) {
      new_y = 0;
    }

    setLocation(new_x, new_y);

    super.setVisible(show);
  }

  public void set_message_text(String text, boolean show_cancel) {
    button[1].setVisible(show_cancel);
    cml.set_text(text);
    pack();
  }

  public void set_title(String title) {
    setTitle(title);
  }

  class ActionL implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();

      // Hiding first sets answer to POPPED_DOWN; the button checks below must run after it, or
      // that value would overwrite OK or CANCEL.
      setVisible(false);

      if (source == button[0]) {
	answer = OK;
      } else if (source == button[1]) {
	answer = CANCEL;
      }
    }
  }

}
