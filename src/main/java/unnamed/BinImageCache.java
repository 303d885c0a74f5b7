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

            Hashtable tempCache = new Hashtable();
            holders = new ImageHolder[this.imageIds.size()];

            // Очистка кэша от удалённых ресурсов
            for (int i = 0; i < this.imageIds.size(); i++)
            {
                ImageHolder holder;
                if (
                    (holder = (ImageHolder)this.imageCache.get(this.imageIds.elementAt(i)))
                    != null)
                {
                    tempCache.put((Integer)this.imageIds.elementAt(i), holder);
                    holders[i] = holder;
                }
                else
                {
                    count++;
                }
            }

            this.imageCache = tempCache;

            Log.debugLog("BinImageWrapper::load, after clear = " + this.imageCache.size());
            Log.debugLog("BinImageWrapper::load count: " + count);
            int[] indices    = new int[count];
            int[] groups     = new int[count];
            int[] subIndices = new int[count];
            int   offset     = 0;

            for (int i = 0; i < holders.length; i++)
            {
                if (holders[i] == null)
                {
                    groups[offset] = this.getGroup(((Integer)this.imageIds.elementAt(i)).shortValue());
                    subIndices[offset] = this.getSubIndex(((Integer)this.imageIds.elementAt(
                                                                        i)).shortValue());
                    indices[offset] = this.getIndex(((Integer)this.imageIds.elementAt(i)).shortValue());
                    offset++;
                }
            }

            Image[] loadedImages = BinImageLoader.createAllImages(this.getFileName(), indices, groups, subIndices);

            for (int i = 0; i < holders.length; i++)
            {
                if (holders[i] == null)
                {
                    short id     = ((Integer)this.imageIds.elementAt(i)).shortValue();
                    short group  = this.getGroup(id);
                    short subIdx = this.getSubIndex(id);
                    short index  = this.getIndex(id);

                    // Сопоставление загруженных изображений с нужными ID
                    for (int j = 0; j < loadedImages.length; j++)
                    {
                        if ((groups[j] == group) && (subIndices[j] == subIdx) && (indices[j] == index))
                        {
                            ImageHolder holder;
                            (holder = new ImageHolder()).image = loadedImages[j];
                            holders[i] = holder;
                            this.imageCache.put((Integer)this.imageIds.elementAt(i), holder);
                        }
                    }
                }
            }

            Log.debugLog("BinImageWrapper::load, after load = " + this.imageCache.size());
        }
        catch (Exception e)
        {
            Log.debugLog("BinImageWrapper::load = " + e);
        }

        return holders;
    }

    /**
     * Возвращает группу для указанного ID.
     * <p>Реализация зависит от конкретного бинарного файла.</p>
     *
     * @param id ID изображения
     * @return номер группы
     */

    public abstract short getGroup(short id);

    /**
     * Возвращает локальный индекс для указанного ID.
     *
     * @param id ID изображения
     * @return локальный индекс
     */

    public abstract short getIndex(short id);

    /**
     * Возвращает подиндекс для указанного ID.
     *
     * @param id ID изображения
     * @return подиндекс
     */

    public abstract short getSubIndex(short id);

    /**
     * Возвращает имя файла с ресурсами.
     *
     * @return имя файла
     */

    public abstract String getFileName();

} /* End of BinImageCache class */
