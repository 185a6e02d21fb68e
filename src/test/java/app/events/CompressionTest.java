/*
 * Round-trips text with accented letters, quotes, a comma and a newline through encodeBase64 and
 * decodeBase64Inflate, and expects an IOException for base64 input that cannot be inflated.
 */
package app.events;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import org.junit.Test;

public class CompressionTest {
    @Test
    public void encodedTextDecodesBack() throws IOException {
        String text = "row,cell\n\u00e9l\u00e8ve,\"x\"";
        assertEquals(text, Compression.decodeBase64Inflate(Compression.encodeBase64(text)));
    }

    @Test(expected = IOException.class)
    public void malformedInputFails() throws IOException {
        Compression.decodeBase64Inflate("bm90IHpsaWI=");
    }
}
