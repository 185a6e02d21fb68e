/*
 * Parses comma-separated text into rows of string cells held in memory. The constructor trims the
 * input, splits it on newlines and runs each trimmed line through a three-state parser, so a
 * quoted field can't span lines. cell then reads a value by row and column.
 */
package app.events;

import java.util.Vector;

public class CsvReader {
    private final Vector rows;

    public CsvReader(String data) {
        String trimmedData = data.trim();
        this.rows = new Vector();
        this.parseRows(trimmedData);
    }

    private void parseRows(String data) {
        // Empty input still yields one row with no cells, since splitting an empty string gives
        // one element.
        String[] rowData = data.split("\n");
        int length = rowData.length;

        for(int i = 0; i < length; ++i) {
            String row = rowData[i];
            row = row.trim();
            Vector columns = this.parseLine(row);
            this.rows.add(columns);
        }

    }

    /**
     * Doubled quotes inside a quoted field give one quote, so a,"b""c",d yields a, b"c and d. A
     * comma always starts a new cell, so a trailing comma adds an empty last cell.
     */
    private Vector parseLine(String line) {
        int currentState = STRING_A;
        Vector currentColumns = new Vector();
        Vector finalColumns = new Vector();
        int count = line.length();
        int colIndex = 0;

        for(int i = 0; i < count; ++i) {
            char currentChar = line.charAt(i);
            switch(currentState) {
                case STRING_A:
                    if (currentChar == '"') {
                        currentState = STRING_B;
                    } else if (currentChar == ',') {
                        currentColumns.add("");
                        ++colIndex;
                    } else {
                        // Only the first cell of a line lacks a slot here, because each comma has
                        // already added one.
                        if (currentColumns.size() <= colIndex) {
                            currentColumns.add("");
                        }

                        currentColumns.set(colIndex,
                            (String) currentColumns.get(colIndex) + currentChar);
                    }
                    break;
                case STRING_B:
                    if (currentChar == '"') {
                        currentState = STRING_C;
                    } else {
                        if (currentColumns.size() <= colIndex) {
                            currentColumns.add("");
                        }

                        currentColumns.set(colIndex,
                            (String) currentColumns.get(colIndex) + currentChar);
                    }
                    break;
                case STRING_C:
                    if (currentChar == '"') {
                        if (currentColumns.size() <= colIndex) {
                            currentColumns.add("");
                        }

                        currentColumns.set(colIndex,
                            (String) currentColumns.get(colIndex) + '"');
                        currentState = STRING_B;
                    } else if (currentChar == ',') {
                        currentColumns.add("");
                        ++colIndex;
                        currentState = STRING_A;
                    } else {
                        // A character after a closing quote, other than a comma or a quote, is
                        // dropped rather than appended.
                        currentState = STRING_A;
                    }
            }
        }

        finalColumns.addAll(currentColumns);
        return finalColumns;
    }

    public int rowCount() {
        return this.rows.size();
    }

    public String cell(int rowIndex, int colIndex) {
        Vector columns = (Vector) this.rows.get(rowIndex);
        // Columns beyond a row's end read as empty; rowIndex must be below rowCount().
        if (colIndex >= columns.size()) {
            return "";
        } else {
            String columnData = (String) columns.get(colIndex);
            return columnData;
        }
    }

    // parser states: outside quotes, inside quotes, just after a quote inside quotes
    final static private int STRING_A = 0;
    final static private int STRING_B = 1;
    final static private int STRING_C = 2;
}
