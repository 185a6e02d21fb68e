/*
 * Parses CSV with both CRLF and LF line ends, a quoted cell holding a comma and doubled quotes,
 * and a short row whose missing cell reads as empty.
 */
package app.events;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CsvReaderTest {
    @Test
    public void readsQuotedCellsDoubledQuotesAndShortRows() {
        CsvReader csv = new CsvReader("id,text\r\n1,\"a, \"\"b\"\"\"\n2\n");
        assertEquals(3, csv.rowCount());
        assertEquals("text", csv.cell(0, 1));
        assertEquals("a, \"b\"", csv.cell(1, 1));
        assertEquals("2", csv.cell(2, 0));
        assertEquals("", csv.cell(2, 1));
    }
}
