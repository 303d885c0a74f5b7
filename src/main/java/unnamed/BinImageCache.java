package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Менеджер кэша изображений, загружаемых из бинарного файла ресурсов.
 * <p>
 * Отвечает за:
 * <ul>
 *   <li>загрузку изображений по списку ID</li>
 *   <li>кэширование загруженных ресурсов</li>
 *   <li>очистку неиспользуемых ресурсов</li>
 * </ul>
 * Используется в связке с {@link BinImageLoader}, который непосредственно
 * создаёт изображения.
 * </p>
 *
 * <p><b>Особенности:</b></p>
 * <ul>
 *   <li>Хранит ресурсы в {@link java.util.Hashtable} для быстрого доступа</li>
 *   <li>При загрузке сначала удаляет из кэша изображения, которых больше нет
 *       в списке текущих ID</li>
 *   <li>Поддерживает пакетную загрузку всех изображений, недостающих в кэше</li>
 * </ul>
 */

public abstract class BinImageCache
{
    /** Кэш загруженных изображений (ключ — ID, значение — {@link ImageHolder}). */

    private Hashtable imageCache;

    /** Список ID изображений, которые должны быть загружены. */

    private Vector    imageIds;

    /**
     * Конструктор.
     * <p>Инициализирует пустой кэш; список ID создаётся при первом добавлении.</p>
     */

    public BinImageCache()
    {
        this.imageCache = new Hashtable();
        this.imageIds   = null;
    }

    /**
     * Добавляет ID изображения в список загрузки.
     *
     * @param id ID изображения
     */

    public final void addId(int id)
    {
        if (this.imageIds == null)
        {
            this.imageIds = new Vector();
        }
        this.imageIds.addElement(new Integer(id));
    }

    /**
     * Основной метод загрузки списка изображений.
     * <p>
     * Алгоритм:
     * <ol>
     *   <li>Очищает кэш от удалённых из списка ID изображений</li>
     *   <li>Определяет, какие ID отсутствуют в кэше</li>
     *   <li>Передаёт список недостающих ID в {@link BinImageLoader} для загрузки</li>
     *   <li>Добавляет новые изображения в кэш</li>
     * </ol>
     * </p>
     *
     * @return массив {@link ImageHolder}, соответствующих текущему списку ID
     */

    public final ImageHolder[] loadImages()
    {
        ImageHolder[] holders = null;

        try
        {
            int count = 0;
            Log.debugLog("BinImageWrapper::load, before clear = " +
                         this.imageCache.size());

            // The cache is rebuilt rather than pruned, so holders whose ID is no longer listed are
            // dropped. An ID listed twice maps to the same holder.
            Hashtable tempCache = new Hashtable();
            // addId must have been called at least once; otherwise imageIds is null, the exception
            // is logged, and null is returned.
            holders = new ImageHolder[this.imageIds.size()];

            // Очистка кэша от удалённых ресурсов
            for (int i = 0; i < this.imageIds.size(); i++)
            {
                ImageHolder holder;
                if (
                    (holder = (ImageHolder)this.imageCache.get(this.imageIds.elementAt(i)))
                    != null)
                {
                    tempCache.put(this.imageIds.elementAt(i), holder);
                    holders[i] = holder;
                }
                else
                {
                    // This counts missing list entries rather than distinct IDs, so a missing ID
                    // listed twice is loaded twice.
                    count++;
                }
            }

            this.imageCache = tempCache;

            Log.debugLog("BinImageWrapper::load, after clear = " + this.imageCache.size());
            Log.debugLog("BinImageWrapper::load count: " + count);
            // These are parallel arrays filled in list order of the missing entries. Index offset
            // in all three describes the same image request.
            int[] palettes = new int[count];
            int[] records  = new int[count];
            int[] flags    = new int[count];
            int   offset   = 0;

            for (int i = 0; i < holders.length; i++)
            {
                if (holders[i] == null)
                {
                    records[offset] = this.getRecord(((Integer)this.imageIds.elementAt(i)).shortValue());
                    flags[offset] = this.getFlags(((Integer)this.imageIds.elementAt(
                                                                        i)).shortValue());
                    palettes[offset] = this.getPalette(((Integer)this.imageIds.elementAt(i)).shortValue());
                    offset++;
                }
            }

            // The result is matched by its (record, flags, palette) triple, not by position. It
            // must not be longer than count, because j also indexes the request arrays.
            Image[] loadedImages = BinImageLoader.createAllImages(this.getFileName(), palettes, records, flags);

            for (int i = 0; i < holders.length; i++)
            {
                if (holders[i] == null)
                {
                    short id      = ((Integer)this.imageIds.elementAt(i)).shortValue();
                    // The getters are called again here and must return the same values as in the
                    // first pass, or no loaded image will match.
                    short record  = this.getRecord(id);
                    short flag    = this.getFlags(id);
                    short palette = this.getPalette(id);

                    // Сопоставление загруженных изображений с нужными ID
                    for (int j = 0; j < loadedImages.length; j++)
                    {
                        // Every matching j creates a new holder, so with duplicate triples the
                        // last match wins. Different IDs with the same triple get the same Image.
                        if ((records[j] == record) && (flags[j] == flag) && (palettes[j] == palette))
                        {
                            ImageHolder holder;
                            (holder = new ImageHolder()).image = loadedImages[j];
                            holders[i] = holder;
                            this.imageCache.put(this.imageIds.elementAt(i), holder);
                        }
                    }
                }
            }

            Log.debugLog("BinImageWrapper::load, after load = " + this.imageCache.size());
        }
        catch (Exception e)
        {
            // After a failure the cache has already been replaced, and the returned array may
            // still hold null entries.
            Log.debugLog("BinImageWrapper::load = " + e);
        }

        return holders;
    }

    /**
     * Возвращает запись файла с изображением для указанного ID.
     * <p>Реализация зависит от конкретного бинарного файла.</p>
     *
     * @param id ID изображения
     * @return номер записи
     */

    public abstract short getRecord(short id);

    /**
     * Возвращает палитру для указанного ID.
     *
     * @param id ID изображения
     * @return номер палитры
     */

    public abstract short getPalette(short id);

    /**
     * Возвращает флаги отражений, поворотов и цвета для указанного ID.
     *
     * @param id ID изображения
     * @return флаги
     */

    public abstract short getFlags(short id);

    /**
     * Возвращает имя файла с ресурсами.
     *
     * @return имя файла
     */

    public abstract String getFileName();

} /* End of BinImageCache class */
