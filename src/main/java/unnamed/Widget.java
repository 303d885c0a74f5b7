package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
    public int position;
    public int size;

    public Widget()
    {
        this.position = 0;
        this.size = 0;
    }

    public void update(long dt) { }

    public abstract void paint(Graphics g, int x, int y, int off);

    public final boolean overlaps(int pos, int off, int dimension)
    {
        if (pos >= off + dimension)
        {
            return false;
        }
        else if (pos + this.size < off)
        {
            return false;
        }

        return true;
    }
}
