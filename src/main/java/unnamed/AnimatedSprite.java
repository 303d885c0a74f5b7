package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Анимированный спрайт для игры.
 *
 * <p>Расширяет {@link Animation}, добавляя:</p>
 * <ul>
 *   <li>поддержку двух последовательностей кадров (обычной и альтернативной)</li>
 *   <li>начальную позицию относительно опорной точки движка</li>
 * </ul>
 */
public final class AnimatedSprite extends Animation
{
    private GameEngine engine;
    public  boolean    alternate;

    private int[][]    normalFrames;
    private int[][]    alternateFrames;
    
    public AnimatedSprite(GameEngine engine, Image[] frames, int[][] normal, int[][] alternate)
    {
        this.engine          = engine;
        this.normalFrames    = normal;
        this.alternateFrames = alternate;

        this.setFrames(frames, this.normalFrames);
        this.setPosition(this.engine.pivotX - frames[0].getWidth() + 2 << 1,
                       140 - this.engine.pivotY - frames[0].getHeight() / 3 << 1);
        this.alternate = false;
    }

    /**
     * Обновление кадра анимации.
     *
     * @param dt время, прошедшее с последнего кадра
     */
    public final void update(long dt)
    {
        if (this.alternate)
        {
            this.sequence = this.alternateFrames;
        }
        else
        {
            this.sequence = this.normalFrames;
        }

        super.update(dt);
    }

    /**
     * Отрисовка спрайта.
     *
     * @param g      графический контекст MIDP
     * @param offsetX сдвиг экрана по X
     * @param offsetY сдвиг экрана по Y
     */
    public final void paint(Graphics g, int offsetX, int offsetY)
    {
        super.paint(g, offsetX, offsetY);
    }

} /* End of AnimatedSprite class */
