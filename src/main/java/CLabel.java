import java.awt.Dimension;
import java.awt.Label;

// basically, just like a regular java Label, but w/ a way to change the
// default preferred and minimum sizes. this is mainly for allowing some
// labels to return Dimension objects w/ width or height values equal to
// zero (this does mean something in Java, but it works at runtime anyhow
// and causes some problems).

public class CLabel extends Label
{
    /**
     * -1 means no override, so Label's own size is used for that dimension.
     */
    private int preferred_width_override;
    private int preferred_height_override;

    public CLabel(String text, int label_how)
    {
        super(text, label_how);
        preferred_width_override = -1;
        preferred_height_override = -1;
    }

    public Dimension getMinimumSize()
    {
        Dimension min_sz;

        min_sz = super.getMinimumSize();

        // When Label reports a zero dimension it is passed through unchanged, even with an
        // override set.
        if (preferred_width_override != -1 && min_sz.width != 0) {
            min_sz.width = preferred_width_override;
        }

        if (preferred_height_override != -1 && min_sz.height != 0) {
            min_sz.height = preferred_height_override;
        }

        return min_sz;
    }

    public Dimension getPreferredSize()
    {
        Dimension pref_sz;

        pref_sz = super.getPreferredSize();

        if (preferred_width_override != -1 && pref_sz.width != 0) {
            pref_sz.width = preferred_width_override;
        }

        if (preferred_height_override!= -1 && pref_sz.height != 0) {
            pref_sz.height = preferred_height_override;
        }

        return pref_sz;
    }

    /**
     * Pass -1 for either value to drop that override. The values take effect on the next size
     * query.
     */
    public void set_preferred_size_overrides(int new_preferred_width,
					     int new_preferred_height)
    {
        this.preferred_width_override = new_preferred_width;
        this.preferred_height_override = new_preferred_height;
    }
}
