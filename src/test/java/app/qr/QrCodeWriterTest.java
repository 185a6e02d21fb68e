package app.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class QrCodeWriterTest {
    @Test
    public void encodesTextScaledInsideTheQuietZone() throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.MARGIN, 2);
        hints.put(EncodeHintType.ERROR_CORRECTION, "M");
        // "HELLO" fits a version 1 code of 21 modules: with margin 2 that is 25, so 100 px give 4 px a module.
        BitMatrix m = new QrCodeWriter().encode("HELLO", BarcodeFormat.QR_CODE, 100, 100, hints);
        assertEquals(100, m.getWidth());
        int pad = (100 - 21 * 4) / 2;
        // the finder pattern's top-left corner is a dark 4x4 block at the padding
        assertTrue(m.get(pad, pad) && m.get(pad + 3, pad + 3));
        // the quiet zone around it stays light
        for (int i = 0; i < pad; i++) {
            assertFalse(m.get(i, pad));
            assertFalse(m.get(pad, i));
        }
        // 4-argument form: default margin 4 around 21 modules asks for at least 29 px
        assertEquals(29, new QrCodeWriter().encode("HELLO", BarcodeFormat.QR_CODE, 0, 0).getWidth());
    }

    @Test
    public void refusesEmptyText() throws Exception {
        try {
            new QrCodeWriter().encode("", BarcodeFormat.QR_CODE, 10, 10, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Found empty contents", expected.getMessage());
        }
    }
}
