/*
 * Holds shared system fonts and a sound flag table, and turns key codes into bit masks that can be
 * OR-ed into one int for several keys.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Утилитный класс с константами для работы с клавишами,
 * шрифтами и звуковыми ресурсами.
 */
public abstract class KeyConstants
{
    // --- Стандартные шрифты MIDP ---
    public static final Font PLAIN_FONT  = Font.getFont(Font.FACE_SYSTEM,
                                                        Font.STYLE_PLAIN,
                                                        Font.SIZE_MEDIUM);
    public static final Font BOLD_FONT   = Font.getFont(Font.FACE_SYSTEM,
                                                        Font.STYLE_BOLD,
                                                        Font.SIZE_MEDIUM);

    /**
     * Флаги активности каждого звука.
     */
    public static final boolean[] soundEnabled;

    // --- Звуковые ресурсы ---
    static
    {
        (new String[1])[0] = "/media/mid1.mid";
        (new int[1])[0] = SoundPlayer.typeOf("mid");
        // A single flag, set to true from the start.
        soundEnabled = new boolean[] { true };
    }

    /**
     * Преобразует код клавиши в битовую маску.
     *
     * @param key код клавиши
     * @return битовая маска, 0 для неизвестных клавиш
     */
    public static final int toKeyMask(int key) 
    {
        // KEY_NUM0 to KEY_NUM9 map to single bits doubling from 128 to 65536, and the negative
        // codes take bits 4 to 64. The last four codes return values with more than one bit set;
        // 524289, for example, is bit 19 plus bit 0. Unknown codes give 0, which adds nothing when
        // masks are OR-ed.
        switch (key) 
        {
            case -5:    return 4;
            case -4:    return 64;
            case -3:    return 32;
            case -2:    return 16;
            case -1:    return 8;
            case Canvas.KEY_NUM0: return 128;
            case Canvas.KEY_NUM1: return 256;
            case Canvas.KEY_NUM2: return 512;
            case Canvas.KEY_NUM3: return 1024;
            case Canvas.KEY_NUM4: return 2048;
            case Canvas.KEY_NUM5: return 4096;
            case Canvas.KEY_NUM6: return 8192;
            case Canvas.KEY_NUM7: return 16384;
            case Canvas.KEY_NUM8: return 32768;
            case Canvas.KEY_NUM9: return 65536;
            case 65530: return 524289;
            case 65531: return 4718594;
            case 65532: return 1048577;
            case 65533: return 6291458;
            default:    return 0;
        }
    }
}
