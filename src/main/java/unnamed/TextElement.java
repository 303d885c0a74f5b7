package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Класс поддержки отрисовки текста
 */

public class TextElement extends FontElement {

	/**
	 * Выводимый текст
	 */
	public String text;

	/**
	 * Таймер мигания курсора
	 */
	public int blinkTimer;

	/**
	 * Интервал мигания курсора
	 */
	private int blinkInterval;

	/**
	 * Флаг видимости курсора
	 * @see #paint
	 */
	public boolean cursorVisible;

	/**
	 * Позиция текущего символа
	 */
	public int cursorPos;

	/**
	 * Конструктор класса для задания параметров объекта
	 * @param  defaultString отображаемый текст
	 * @param  fontType шрифт текста
	 * @param  flags передаётся в FontElement
	 * @param  timer таймер мигания курсора
	 */
    public TextElement(String defaultString, Font fontType, int flags, int timer) {
    	super(fontType, flags);
    	
    	this.text = defaultString;
    	position = font.stringWidth(text);
    	blinkInterval = timer;
    	blinkTimer = 0;
    	cursorVisible = true;
    	cursorPos = 0;
    }

    /**
     * Отрисовка содержимого объекта 
     * @param g - используемый контекст графики
     * @param x - координата позиции объекта по оси х
     * @param y - координата позиции объекта по оси у
     * @param flags - выравнивание
     */
    public final void paint(Graphics g, int x, int y, int flags) {
       MenuScreen.textPainter.drawText(g, text, x, y, flags);
        if (cursorVisible) {
        	int l = 0;
    		
    		if ((flags & Graphics.RIGHT) != 0) {
    			l = -position;
    		}
    		
    		if ((flags & Graphics.HCENTER) != 0) {
    			l = -position / 2;
    		}

            String prefix = text.substring(0,cursorPos);
            int lastCharWidth;

            int cursorX = x + font.stringWidth(prefix) + l;
            if (cursorPos >= 0 && cursorPos < text.length())
                    lastCharWidth = font.charWidth(text.charAt(cursorPos));
            else
                    lastCharWidth = font.charWidth('w');
           
            g.setColor(0xFAF183);
			g.fillRect(cursorX, y + size - 2, lastCharWidth, 2);
        }
    }
    
    /**
     * Обновление таймера мигания курсора
     * @param timeStep - шаг таймера
     */
    public void update(long timeStep) {

        blinkTimer += (int) timeStep;

        if (blinkTimer >= blinkInterval) {
            blinkTimer = 0;
            cursorVisible = !cursorVisible;
        }
    }
}
