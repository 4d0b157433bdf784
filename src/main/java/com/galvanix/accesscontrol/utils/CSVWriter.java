package com.galvanix.accesscontrol.utils;

import java.io.IOException;
import java.io.Writer;

public class CSVWriter {

    /**
     * The character used for escaping quotes.
     */
    char DEFAULT_ESCAPE_CHARACTER = '"';

    private static final char separator = ',';

    int INITIAL_STRING_SIZE = 1024;

    /**
     * The default line terminator.
     */
    String DEFAULT_LINE_END = "\n";

    /**
     * The character used for quoting strings.
     */
    char DEFAULT_QUOTE_CHARACTER = '"';

    char NO_QUOTE_CHARACTER = '\u0000';

    char NO_ESCAPE_CHARACTER = '\u0000';

    /**
     * The line terminator.
     */
    protected String lineEnd = DEFAULT_LINE_END;

    /**
     * The writer to write to.
     */
    protected final Writer writer;

    /**
     * Constructs CSVWriter using a comma for the separator.
     *
     * @param writer the writer to an underlying CSV source.
     */
    public CSVWriter(Writer writer) {
        this.writer = writer;
    }

    /**
     * @param nextLine the data to be written
     * @throws IOException if bad things happen during the write
     */
    public void writeNext(String[] nextLine) throws IOException {
        StringBuilder sb = new StringBuilder(INITIAL_STRING_SIZE);
        if (nextLine == null) {
            return;
        }
        for (int i = 0; i < nextLine.length; i++) {
            if (i != 0) {
                sb.append(separator);
            }

            String nextElement = nextLine[i];
            if (nextElement == null) {
                continue;
            }
            Boolean stringContainsSpecialCharacters = stringContainsSpecialCharacters(nextElement);
            appendQuoteCharacterIfNeeded(true, sb, stringContainsSpecialCharacters);
            if (stringContainsSpecialCharacters) {
                processLine(nextElement, sb);
            } else {
                sb.append(nextElement);
            }
            appendQuoteCharacterIfNeeded(true, sb, stringContainsSpecialCharacters);
        }

        sb.append(lineEnd);
        writer.write(sb.toString());
    }

    protected boolean stringContainsSpecialCharacters(String line) {
        return line.indexOf(DEFAULT_QUOTE_CHARACTER) != -1
                || line.indexOf(DEFAULT_ESCAPE_CHARACTER) != -1
                || line.indexOf(separator) != -1
                || line.contains(DEFAULT_LINE_END)
                || line.contains("\r");
    }

    private void appendQuoteCharacterIfNeeded(
            boolean processQuotes,
            Appendable appendable,
            Boolean stringContainsSpecialCharacters
    ) throws IOException {
        if (processQuotes || stringContainsSpecialCharacters) {
            if (DEFAULT_QUOTE_CHARACTER != NO_QUOTE_CHARACTER) {
                appendable.append(DEFAULT_QUOTE_CHARACTER);
            }
        }
    }

    protected void processLine(String nextElement, Appendable sb) throws IOException {
        for (int j = 0; j < nextElement.length(); j++) {
            char nextChar = nextElement.charAt(j);
            processCharacter(sb, nextChar);
        }
    }

    protected void processCharacter(
            Appendable appendable, char ch
    ) throws IOException {
        if (DEFAULT_ESCAPE_CHARACTER != NO_ESCAPE_CHARACTER && checkCharactersToEscape(ch)) {
            appendable.append(DEFAULT_ESCAPE_CHARACTER);
        }

        appendable.append(ch);
    }

    protected boolean checkCharactersToEscape(char ch) {
        return DEFAULT_QUOTE_CHARACTER == NO_QUOTE_CHARACTER
                ? (ch == DEFAULT_QUOTE_CHARACTER
                || ch == DEFAULT_ESCAPE_CHARACTER
                || ch == separator
                || ch == '\n')
                : (ch == DEFAULT_QUOTE_CHARACTER
                        || ch == DEFAULT_ESCAPE_CHARACTER);
    }

    public void close() throws IOException {
        flush();
        writer.close();
    }

    public void flush() throws IOException {
        writer.flush();
    }
}
