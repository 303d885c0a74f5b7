package unnamed;

/**
 * Фоновая панель улицы: четыре полосы из одного бинарного файла.
 * Запись 0 файла — палитра, записи 1..4 — полосы (части 0..3).
 */
public final class PanelBuilder extends BinImageCache
{
    public final short getPalette(short id)
    {
        return 0;
    }

    /**
     * Record 0 holds the palette, so part id maps to record id + 1: part 3 reads record 4.
     */
    public final short getRecord(short id)
    {
        return (short)(id + 1);
    }

    public final short getFlags(short id)
    {
        return 0;
    }

    public final String getFileName()
    {
        return "/gfx/panel.bin";
    }
}
