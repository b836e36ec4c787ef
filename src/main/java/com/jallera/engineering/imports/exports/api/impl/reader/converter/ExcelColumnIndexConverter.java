/*
 * Turns spreadsheet column letters into a zero-based index by reading them as a base-26 number
 * whose digits run from 1 to 26.
 */
package com.jallera.engineering.imports.exports.api.impl.reader.converter;

public class ExcelColumnIndexConverter {
    public static final int ASCII_A_LETTER_OFFSET = 64;
    public static final int NEXT_LETTER_OFFSET = 26;

    private ExcelColumnIndexConverter() {
    }

    public static ExcelColumnIndexConverter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public int convertColumnIndex(String excelColumnIndex) {
        excelColumnIndex = excelColumnIndex.toUpperCase();
        int value = 0;
        for (int i = 0; i < excelColumnIndex.length(); i++) {
            // Subtracting 64 maps 'A' (65) to 1 and 'Z' (90) to 26; for "AB" the loop gives
            // 1*26+2=28, which is returned as 27.
            int delta = excelColumnIndex.charAt(i) - ASCII_A_LETTER_OFFSET;
            value = value * NEXT_LETTER_OFFSET + delta;
        }
        return value - 1;
    }

    private static class SingletonHolder {
        public static final ExcelColumnIndexConverter INSTANCE = new ExcelColumnIndexConverter();
    }
}
