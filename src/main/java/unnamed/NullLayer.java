package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <code>NullLayer</code> is an empty widget that draws nothing.
 */

public final class NullLayer extends Widget {

    public NullLayer( int position, int size ) {
        this.position = position;
        this.size   = size;
    }

    /**
     * Draws nothing.
     */

    public final void paint( Graphics gc, int position, int v, int h ) {
    }
}
