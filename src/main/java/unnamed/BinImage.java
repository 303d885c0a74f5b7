package unnamed;

import java.io.DataInputStream;

/**
 * Бинарное изображение из файла ресурсов.
 *
 * <p>Состоит из заголовка с размером записи, блока опкодов
 * и набора записей фиксированной длины.</p>
 */
public final class BinImage
{
    /** Записи данных изображения */
    public byte[][] tiles;

    /** Блок опкодов заголовка */
    public byte[] opcodes;

    /** Размер одной записи */
    public short recordSize;

    /** Количество записей */
    public short rowCount;

    /** Значение, заданное опкодом 0; -1, если не задано */
    public int transparentIndex;

    /**
     * Читает бинарное изображение.
     *
     * @param in входной поток
     * @param dataLength длина данных, по которой вычисляется количество записей
     */
    public final void read(DataInputStream in, int dataLength)
    {
        // All fields are reset first, so a read that fails early leaves tiles and opcodes null and
        // transparentIndex at -1 instead of values from an earlier call.
        this.tiles = null;
        this.opcodes = null;
        this.recordSize = 0;
        this.rowCount = 0;
        this.transparentIndex = -1;

        try
        {
            // === Чтение размера записи ===
            byte[] rawShort = new byte[2];
            in.readFully(rawShort, 0, 2);
            // The record size doubles as the row length and as the divisor below; a size of 0
            // makes the division throw, which is caught and only logged.
            this.recordSize = (short)ByteIO.readShort(rawShort, 0);

            // === Чтение опкодов ===
            byte opcodeCount;
            // readByte is signed, so a count byte of 0 or one with the high bit set is not
            // positive and no opcode block is read.
            if ((opcodeCount = in.readByte()) > 0)
            {
                this.opcodes = new byte[opcodeCount];
                in.readFully(this.opcodes);

                // разбор опкодов
                int position = 0;
                while (position < opcodeCount)
                {
                    // Opcode 0 consumes one argument byte, while 1 and 3 skip four; any other
                    // value consumes only its own byte.
                    switch (this.opcodes[position++])
                    {
                        case 0:
                            this.transparentIndex = ByteIO.readByte(this.opcodes, 
                                            position++);
                            break;
                        case 1: // пропуск четырёх байт
                            position += 2;
                            position += 2;
                            break;
                        case 3: // пропуск четырёх байт
                            position += 2;
                            position += 2;
                            break;
                    }
                }
            }

            // === Вычисление количества записей, если оно не задано ===
            if (this.rowCount == 0)
            {
                if (dataLength <= 0)
                {
                    throw new Exception("BinImage::read - length error!");
                }
                // rowCount was zeroed at the start, so the count always comes from dataLength. For
                // example, dataLength 103, 2 opcode bytes and recordSize 10 give (103 - 1 - 2) /
                // 10 = 10 records.
                this.rowCount = (short)((dataLength - 1 - opcodeCount) / this.recordSize);
            }

            // === Чтение записей ===
            this.tiles = new byte[this.rowCount][this.recordSize];
            for (int i = 0; i < this.rowCount; i++)
            {
                in.readFully(this.tiles[i]);
            }
        }
        catch (Exception e)
        {
            // A short stream ends here with the tiles array already allocated, and later rows are
            // left as zeros.
            Log.debugLog("BinImage::read - " + e);
        }
    }
} /* End of BinImage class */
