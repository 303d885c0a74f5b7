/*
 * Wraps an Image as a Widget sized to the image and draws it at the given position and anchor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageElement extends Widget {

    private Image pic;

    public ImageElement(Image image) {

        this.pic = image;
        width = pic.getWidth();
        height = pic.getHeight();
    
    }

    public final void paint(Graphics g, int x, int y, int anchor) {
	g.drawImage(pic , x, y, anchor);      		
    };
}
