/*
 * A block of text lines measured with a font and drawn one line per font height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBlock extends FontElement
{
    public String[] lines;

    public TextBlock(String[] lines, Font font, int color)
    {
        super(font, color);
        this.lines = lines;

        if (this.lines != null)
        {
            // Height is the font height times the line count, and width is the widest line; a null
            // array leaves both unset here.
            this.height = this.font.getHeight() * this.lines.length;

            int w;
            for (int i = 0; i < this.lines.length; i++)
            {
                if ((w = this.font.stringWidth(this.lines[i])) > this.width)
                {
                    this.width = w;
                }
            }
        }
    }

    public final void paint(Graphics g, int x, int y, int anchor)
    {
        if (this.lines != null)
        {
            int lineY = y;
            int lineHeight = this.font.getHeight();

            for (int i = 0; i < this.lines.length; lineY += lineHeight)
            {
                // Each line is drawn by MenuScreen.textPainter, so the font here only sets spacing
                // and the measured size; lineY advances in the loop header.
                MenuScreen.textPainter.drawText(g, this.lines[i], x, lineY, anchor);
                i++;
            }
        }
    }
}
