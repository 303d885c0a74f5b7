package unnamed;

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
        switch (key) 
        {
            case -5:    return 4;
            case -4:    return 64;
            case -3:    return 32;
            case -2:    return 16;
            case -1:    return 8;
            case 48:    return 128;
            case 49:    return 256;
            case 50:    return 512;
            case 51:    return 1024;
            case 52:    return 2048;
            case 53:    return 4096;
            case 54:    return 8192;
            case 55:    return 16384;
            case 56:    return 32768;
            case 57:    return 65536;
            case 65530: return 524289;
            case 65531: return 4718594;
            case 65532: return 1048577;
            case 65533: return 6291458;
            default:    return 0;
        }
    }
}
