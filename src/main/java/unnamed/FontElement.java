package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Класс с функцией управления шрифтом
 */
public abstract class FontElement extends Widget {

    /**
     * Шрифт
     */
    public Font font;

    /**
     * Создание объекта класса
     *
     * @param fontType шрифт
     * @param color    цвет, не используется
     */
    public FontElement(Font fontType, int color) {
        this.font = fontType;
        // Height is taken once from the font. Assigning another font later does not update it.
        height = font.getHeight();
    }
}//---FontElement
