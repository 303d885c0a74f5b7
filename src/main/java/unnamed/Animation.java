/*
 * Plays a timed frame sequence on the image sprite. setFrames installs the images and the
 * sequence, then shows row 0. Each update or advance adds the delta and, once the current row's
 * time is reached, steps one row on, wrapping to row 0 and setting looped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Animation extends ImageSprite {
    /**
     * True only from the update that wrapped from the last row to row 0 until the next update or
     * advance.
     */
    public boolean looped;
    public Image[] frames;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Each row is {index into frames, time the row stays shown}, in the units of the delta passed
     * to update.
     */
    public int[][] sequence;
    public int frameIndex;
    private int frameElapsed;

    public void update(long frameDelta) {
        looped = false;
        frameElapsed += frameDelta;

        if (frameElapsed >= sequence[frameIndex][1]) {
            nextFrame();
        }
    }

    public final void advance(long frameDelta) {
        looped = false;
        frameElapsed += frameDelta;

        if (frameElapsed >= sequence[frameIndex][1]) {
            nextFrame();
        }
    }

    public void paint(Graphics g, int x, int y) {
        super.paint(g, offsetX + x, offsetY + y);
    }

    public final void setFrames(Image[] frames, int[][] sequence) {
        this.frames = frames;
        this.sequence = sequence;
        setFrame(0);
    }

    public final void setFrame(int sequenceIndex) {
        frameIndex = sequenceIndex;
        // Resetting here drops any time past the row's length, so a large delta moves at most one
        // row per call.
        frameElapsed = 0;
        int imageId = sequence[frameIndex][0];
        setImage(frames[imageId]);
    }

    private void nextFrame() {
        looped = false;
        if (frameIndex < sequence.length - 1) {
            frameIndex++;
        } else {
            looped = true;
            frameIndex = 0;
        }
        setFrame(frameIndex);
    }

}
