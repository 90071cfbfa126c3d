import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.util.StringTokenizer;

// splits the input string into a series of lines (based on the
// position of newlines), pumping the lines into a column of labels.
// this needs to be made smarter so it can also do word wrapping.

public class CMultiLineLabel extends Panel {

  /**
   * One label per line, with the length fixed at preferred_num_lines.
   */
  private CLabel label[]; // array of text lines. yup. "lines"...
  private int line_padding;

  // i don't like the 'Label how' stuff, particularly because it
  // forces us to only have a single label justification per label...

  public CMultiLineLabel(String text, int label_how, int preferred_num_lines) {
    setLayout(new GridBagLayout());

    StringTokenizer st;
    GridBagConstraints gbc = new GridBagConstraints();

    line_padding = -1;

    // StringTokenizer skips empty tokens, so blank lines vanish: "a\n\nb" fills two labels, not
    // three.
    st = new StringTokenizer(text, "\n");

    label = new CLabel[preferred_num_lines];

    // Lines past preferred_num_lines are ignored. Missing lines get hidden empty labels so the
    // rows still exist for set_text. preferred_num_lines must be at least 1, since label[0] is
    // read for the font.
    for (int i = 0; i < preferred_num_lines; i++) {

      gbc.gridx = 0;
      gbc.gridy = i;
      gbc.weightx = 1.0;

      if (st.hasMoreTokens()) {
	String token = st.nextToken();
	label[i] = new CLabel(token, label_how);
	label[i].setVisible(true);
      } else {
	label[i] = new CLabel("", label_how); // default
	label[i].setVisible(false);
      }

      add(label[i], gbc);
    }

  }

  // overriding addNotify isn't good in general, as we cannot
  // guarantee that there will only be one addNotify call for
  // the object. if we decide to hack into the guts of class
  // CMultiLineLabel, we should be careful to redo this sort of
  // thing in any function that's going to change the font.

  public void addNotify() {
    super.addNotify();

    FontMetrics fm;
    Font font = null;

    // Padding of -1 means it was never set, and the labels keep their natural height.
    if (line_padding != -1) {
      font = label[0].getFont(); // use first's font for desired font

      if (font == null) {
	Debug.printme("font is null");
	return;
      }

      fm = label[0].getFontMetrics(font);

      if (fm == null) {
	Debug.printme("fm is null");
	return;
      }

      for (int i = 0; i < label.length; i++) {
	// Every line gets the same height, font height plus padding: a 15-pixel font with padding 6
	// gives 21. This runs only here, so set_line_padding has to be called before the component is
	// added to a shown container.
	label[i].set_preferred_size_overrides(-1, 
					      fm.getHeight() + line_padding);
      }
    }

  }

  // this requires knowledge of the current font

  public int getMaxPixelWidth() {
    FontMetrics fm;
    Font font;
    int max_width = 0;

    // Returns -1 while no font or metrics are available yet, and set_text then leaves widths
    // alone.
    font = label[0].getFont(); // use first's font for desired font

    if (font == null)
      return -1;

    fm = label[0].getFontMetrics(font);

    if (fm == null)
      return -1;

    for (int i = 0; i < label.length; i++) {
      // Hidden lines do not count towards the widest line.
      if (label[i].isVisible()) {
	int cur_width = fm.stringWidth(label[i].getText());
	if (cur_width > max_width) {
	  max_width = cur_width;
	}
      }
    }

    return max_width;
  }

  public void set_line_padding(int how_many_pixels) {
    line_padding = how_many_pixels;
  }

  public void set_text(String text) {
    int max_width;
    StringTokenizer st;

    st = new StringTokenizer(text, "\n");

    for (int i = 0; i < label.length; i++) {

      if (st.hasMoreTokens()) {
	String token = st.nextToken();
	label[i].setText(token);
	label[i].setVisible(true);
      } else {
	label[i].setVisible(false);
	label[i].setText("");
      }
    }

    // this stuff makes the labels all be of the same width, much
    // nicer looking. font height is taken care of in addNotify().

    max_width = getMaxPixelWidth();

    // All lines are given the widest line's width, so centered lines line up with each other.
    if (max_width > 0) {
      for (int i = 0; i < label.length; i++) {
	Dimension label_dim;
	label_dim = label[i].getSize();
	label_dim.width = max_width;
	label[i].setSize(label_dim);
      }
    }
  }

}
