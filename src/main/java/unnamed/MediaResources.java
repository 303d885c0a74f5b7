package unnamed;

/**
 * Медиаресурсы игры: пути к файлам и их типы
 */

public final class MediaResources extends KeyConstants {
	public static final javax.microedition.lcdui.Font plainFont = PLAIN_FONT, font = PLAIN_FONT, boldFont = BOLD_FONT;
	/**
	 * mediaEnabled is the same array object as soundEnabled. mediaPaths and mediaTypes pair up by
	 * index.
	 */
	public static final boolean[] mediaEnabled = soundEnabled;

	/**
	 * Пути к медиафайлам в ресурсах
	 */
	public static final String
	
		mediaPaths[] = {
	// 0:
	"/media/mid1.mmf",
        };

	/**
	 * Типы медиафайлов
	 */
public static final int 
		
		mediaTypes[] = {
	// 0:
	SoundPlayer.typeOf("mmf"),
		};
}
