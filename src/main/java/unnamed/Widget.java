/*
 * Base class for sized screen elements that are painted at an anchor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
    public int width;
    public int height;

    public Widget()
    {
        this.width = 0;
        this.height = 0;
    }

    public void update(long dt) { }

    public abstract void paint(Graphics g, int x, int y, int anchor);

    /**
     * Tests pos against the span from off to off + dimension, using this height as the extent:
     * with off 10, dimension 20 and height 5, pos 30 gives false, 2 gives false and 5 gives true.
     */
    public final boolean overlaps(int pos, int off, int dimension)
    {
        if (pos >= off + dimension)
        {
            return false;
        }
        else if (pos + this.height < off)
        {
            return false;
        }

        return true;
    }
}
