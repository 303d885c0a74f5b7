package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite
{
    public int posX;
    public int posY;
    public Image image;

    public ImageSprite()
    {
        this.posX = 0;
        this.posY = 0;
        this.image = null;
    }

    /**
     * Halves both coordinates and flips y; anchor 36 (BOTTOM | LEFT) puts the image's bottom-left
     * corner there, so posY 40 draws its bottom at y 120.
     */
    public void paint(Graphics g, int offsetX, int offsetY)
    {
        g.drawImage(this.image, (this.posX >> 1) + offsetX, 140 - (this.posY >> 1) + offsetY, 36);
    }

    public final void setPosition(int x, int y)
    {
        this.posX = x;
        this.posY = y;
    }

    public final void setImage(Image image)
    {
        this.image = image;

        this.image.getWidth();
        this.image.getHeight();
    }
}
