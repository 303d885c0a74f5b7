/*
 * An animation whose starting position is chosen once, in the constructor, from its kind and item
 * index, using the engine's panel images, item count and pivot point. Every position goes to
 * setPosition at double scale, each formula shifted left by one. Non-negative indices spread items
 * across the width as a fraction of itemCount, -1 and -3 use fixed screen spots, and -2 anchors to
 * the pivot. update and paint only delegate to Animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Анимированный спрайт, начальная позиция которого
 * определяется его типом и индексом.
 *
 * <p>Расширяет {@link Animation}.</p>
 */
public final class LayoutSprite extends Animation
{
    private GameEngine engine;
    /**
     * Read only for kind 9 here: 1 starts at x -512 and 0 at x 1024.
     */
    public int side;
    public int kind;
    /**
     * Width of the first frame, cached at construction.
     */
    public int frameWidth;
    public boolean active;
    public boolean finished;

    /**
     * Конструктор спрайта.
     *
     * @param engine игровой движок
     * @param frames массив кадров
     * @param animations последовательности кадров
     * @param itemIndex индекс прохожего; -1, -2 и -3 — особые режимы размещения
     *                      (-2 — привязка к опорной точке движка)
     * @param side сторона появления спрайта
     * @param kind тип спрайта, задающий размещение
     */
    public LayoutSprite(GameEngine engine, Image[] frames, int[][] animations, int itemIndex, int side, int kind)
    {
        this.engine = engine;
        this.setFrames(frames, animations);
        this.active = true;
        this.finished = false;
        this.kind = kind;
        this.side = side;
        this.frameWidth = frames[0].getWidth();

        // === Размещение по kind ===
        if (kind == 0 && itemIndex > -1)
        {
            // The shift binds after the subtraction, so x = (128 - 512 * i / (3 * n)) * 2 with
            // integer division; with n = 4, i = 3 gives 1536 / 12 = 128, so x is 0. y is the
            // height of panel part 3 less half the frame height, doubled. itemCount must not be
            // zero.
            this.setPosition(128 - 512 * itemIndex / (3 * this.engine.itemCount) << 1,
                           this.engine.panelParts[3].image.getHeight() - frames[0].getHeight() / 2 << 1);
        }
        // The branches test distinct kind and index pairs, so at most one runs; pairs with no
        // branch, such as kind 3 with index -1, set no position here.
        if (kind == 1 && itemIndex > -1)
        {
            // These kinds step by 256 / n per item: n = 4, i = 1 gives (128 - 64) * 2 = 128. y
            // stacks panel part heights, and kinds 2 and 3 use the tallest stack, parts 1 to 3.
            this.setPosition(128 - 256 * itemIndex / this.engine.itemCount << 1,
                           this.engine.panelParts[2].image.getHeight() + this.engine.panelParts[3].image.getHeight() << 1);
        }
        if (kind == 2 && itemIndex > -1)
        {
            this.setPosition(128 - 256 * itemIndex / this.engine.itemCount << 1,
                           this.engine.panelParts[1].image.getHeight() + this.engine.panelParts[2].image.getHeight() + this.engine.panelParts[3].image.getHeight() << 1);
        }
        if (kind == 3 && itemIndex > -1)
        {
            this.setPosition(128 - 256 * itemIndex / this.engine.itemCount << 1,
                           this.engine.panelParts[1].image.getHeight() + this.engine.panelParts[2].image.getHeight() + this.engine.panelParts[3].image.getHeight() << 1);
        }
        if (kind == 4 && itemIndex > -1)
        {
            this.setPosition(128 - 256 * itemIndex / this.engine.itemCount << 1,
                           this.engine.panelParts[2].image.getHeight() + this.engine.panelParts[3].image.getHeight() << 1);
        }
        if (kind == 5 && itemIndex > -1)
        {
            this.setPosition(128 - 256 * itemIndex / this.engine.itemCount << 1,
                           this.engine.panelParts[2].image.getHeight() + this.engine.panelParts[3].image.getHeight() << 1);
        }
        if (kind == 6 && itemIndex > -1)
        {
            this.setPosition(128 - 256 * itemIndex / this.engine.itemCount << 1,
                           this.engine.panelParts[2].image.getHeight() + this.engine.panelParts[3].image.getHeight() << 1);
        }
        if (kind == 7 && itemIndex > -1)
        {
            // Kind 7 steps by half as much, 128 / n per item.
            this.setPosition(128 - 128 * itemIndex / this.engine.itemCount << 1,
                           this.engine.panelParts[2].image.getHeight() + this.engine.panelParts[3].image.getHeight() << 1);
        }
        if (kind == 8 && itemIndex > -1)
        {
            this.setPosition(128 - 256 * itemIndex / this.engine.itemCount << 1,
                           this.engine.panelParts[2].image.getHeight() + this.engine.panelParts[3].image.getHeight() << 1);
        }
        if (kind == 9 && itemIndex > -1 && side == 1)
        {
            // Kind 9 starts at a fixed x chosen by side; any other side value sets no position.
            this.setPosition(-512, this.engine.panelParts[2].image.getHeight() + this.engine.panelParts[3].image.getHeight() << 1);
        }
        if (kind == 9 && itemIndex > -1 && side == 0)
        {
            this.setPosition(1024, this.engine.panelParts[2].image.getHeight() + this.engine.panelParts[3].image.getHeight() << 1);
        }

        // Index -1 uses fixed spots: x = 64 - width and y = 93, 70 or 46 minus height for kinds 0,
        // 1 and 2, all doubled.
        if (kind == 0 && itemIndex == -1)
        {
            this.setPosition(64 - frames[0].getWidth() << 1,
                           93 - frames[0].getHeight() << 1);
        }
        if (kind == 1 && itemIndex == -1)
        {
            this.setPosition(64 - frames[0].getWidth() << 1,
                           70 - frames[0].getHeight() << 1);
        }
        if (kind == 2 && itemIndex == -1)
        {
            this.setPosition(64 - frames[0].getWidth() << 1,
                           46 - frames[0].getHeight() << 1);
        }
        // Index -3 is handled only for kind 2: x = 64 - width / 2 and y = 116 - height.
        if (kind == 2 && itemIndex == -3)
        {
            this.setPosition(64 - frames[0].getWidth() / 2 << 1,
                           116 - frames[0].getHeight() << 1);
        }
        // Index -2 anchors to the engine pivot with y flipped against 140; pivotX 60 and a
        // 30-pixel frame give x = (60 - 20) * 2 = 80. The height offset is an eighth here, a
        // quarter for kinds 3 to 8 and none for kind 9.
        if (itemIndex == -2 && kind <= 2)
        {
            this.setPosition(this.engine.pivotX - frames[0].getWidth() * 2 / 3 << 1,
                           140 - this.engine.pivotY - frames[0].getHeight() / 8 << 1);
        }
        if (itemIndex == -2 && kind > 2 && kind < 9)
        {
            this.setPosition(this.engine.pivotX - frames[0].getWidth() << 1,
                           140 - this.engine.pivotY - frames[0].getHeight() / 4 << 1);
        }
        if (itemIndex == -2 && kind == 9)
        {
            this.setPosition(this.engine.pivotX - frames[0].getWidth() << 1,
                           140 - this.engine.pivotY << 1);
        }
    }

    public final void update(long dt)
    {
        super.update(dt);
    }

    public final void paint(Graphics g, int offsetX, int offsetY)
    {
        super.paint(g, offsetX, offsetY);
    }
}
