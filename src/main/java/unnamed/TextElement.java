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
	 * @param  color передаётся в FontElement
	 * @param  timer таймер мигания курсора
	 */
    public TextElement(String defaultString, Font fontType, int color, int timer) {
    	super(fontType, color);
    	
    	this.text = defaultString;
    	// Width and cursor placement use this font's metrics, while paint draws the text through
    	// MenuScreen.textPainter.
    	width = font.stringWidth(text);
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
     * @param anchor - выравнивание
     */
    public final void paint(Graphics g, int x, int y, int anchor) {
       MenuScreen.textPainter.drawText(g, text, x, y, anchor);
        if (cursorVisible) {
        	int shift = 0;
    		
    		// HCENTER is tested after RIGHT, so it wins when both are set.
    		if ((anchor & Graphics.RIGHT) != 0) {
    			shift = -width;
    		}
    		
    		if ((anchor & Graphics.HCENTER) != 0) {
    			shift = -width / 2;
    		}

            // cursorPos must lie in 0..text.length(), otherwise substring throws.
            String prefix = text.substring(0,cursorPos);
            int lastCharWidth;

            int cursorX = x + font.stringWidth(prefix) + shift;
            // At the end of the text the cursor takes the width of 'w'.
            if (cursorPos >= 0 && cursorPos < text.length())
                    lastCharWidth = font.charWidth(text.charAt(cursorPos));
            else
                    lastCharWidth = font.charWidth('w');
           
            g.setColor(0xFAF183);
			// A 2-pixel bar along the bottom edge of the element height.
			g.fillRect(cursorX, y + height - 2, lastCharWidth, 2);
        }
    }
    
    /**
     * Обновление таймера мигания курсора
     * @param timeStep - шаг таймера
     */
    public void update(long timeStep) {

        blinkTimer += (int) timeStep;

        // Leftover time is dropped on reset. Example: an interval of 500 with 40 ms steps toggles
        // every 13 steps, 520 ms.
        if (blinkTimer >= blinkInterval) {
            blinkTimer = 0;
            cursorVisible = !cursorVisible;
        }
    }
}
