package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <code>NullLayer</code> is an empty widget that draws nothing.
 */

public final class NullLayer extends Widget {

    /**
     * Only the size is kept, and painting leaves whatever lies underneath unchanged.
     */
    public NullLayer( int width, int height ) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws nothing.
     */

    public final void paint( Graphics gc, int x, int y, int anchor ) {
    }
}
