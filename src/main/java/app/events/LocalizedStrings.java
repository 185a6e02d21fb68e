package app.events;

/**
 * The language table: one CSV row per text, one column per language (0 English, 1 Indonesian).
 * Rows are read by number, so row 0 is the header and texts start at row 1.
 */
public class LocalizedStrings {
    private final CsvReader table;
    private int languageIndex;

    public LocalizedStrings(String data) {
        this.table = new CsvReader(data);
    }

    /**
     * Chooses the column that getText reads from now on.
     */
    public void setLanguageIndex(int languageIndex) {
        this.languageIndex = languageIndex;
    }

    public int getLanguageIndex() {
        return this.languageIndex;
    }

    public String getText(int row) {
        return this.table.cell(row, this.languageIndex);
    }
}
