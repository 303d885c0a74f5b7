package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StringTable {
    /** Массив строк, загружаемых из файла локализации. */
    public static String[] strings = new String[106];

    /**
     * Загружает строки из указанного ресурсного файла в массив {@link #strings}.
     *
     * <p>Структура файла:</p>
     * <ol>
     *   <li>Первая строка — все строки, сконкатенированные в одну (UTF)</li>
     *   <li>Вторая строка — последовательность символов, где каждый символ
     *       задаёт длину соответствующей строки</li>
     * </ol>
     *
     * @param resourcePath путь к ресурсному файлу
     * @throws IOException при ошибке чтения
     */
    public static final void load(String resourcePath) throws IOException {
        InputStream in;

        // The String[] class is used only to reach getResourceAsStream.
        if ((in = strings.getClass().getResourceAsStream(resourcePath)) == null) {
            throw new IOException(resourcePath + ": File not found");
        }

        DataInputStream dataIn = new DataInputStream(in);

        String concatenatedStrings;
        String lengthsEncoded;

        try {
            // Читаем сконкатенированные строки
            concatenatedStrings = dataIn.readUTF();

            // Читаем строку с длинами
            lengthsEncoded = dataIn.readUTF();
        } finally {
            dataIn.close();
        }

        int count;
        // Проверка на корректность формата
        if ((count = lengthsEncoded.length()) != 106) {
            // Exactly 106 lengths are required, one for each slot in strings.
            throw new IOException("Wrong string count: " + count);
        }

        // Распаковываем строки из concatenatedStrings по длинам
        int offset = 0;
        for (int i = 0; i < 106; i++) {
            // Each char is one length from 0 to 65535. For example, lengths 3 and 5 over
            // "abcHello" give "abc" and "Hello". A sum past the text throws after the earlier
            // slots have already been replaced.
            int strLen = lengthsEncoded.charAt(i) & 65535;
            strings[i] = concatenatedStrings.substring(offset, offset + strLen);
            offset += strLen;
        }
    }
}
