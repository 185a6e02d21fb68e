/*
 * Encodes a string as a QR code with ZXing's Encoder, using an error-correction level and
 * quiet-zone margin taken from the hints or from defaults. renderMatrix then scales the module
 * grid by the largest whole factor that fits the requested size plus margin. It centers the result
 * in a BitMatrix that is never smaller than the code and its margin.
 */
package app.qr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import java.util.Map;

import app.qr2.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

public final class QrCodeWriter implements Writer {

    private static BitMatrix renderMatrix(QRCode code, int targetWidth, int targetHeight, int margin) {
        ByteMatrix input = code.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }

        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        // The margin counts modules on each side. For example, a 21x21 code with margin 4 needs at
        // least 29x29.
        int ringSize = 2 * margin;
        int qrWidth = inputWidth + ringSize;
        int qrHeight = inputHeight + ringSize;
        int outputWidth = Math.max(targetWidth, qrWidth);
        int outputHeight = Math.max(targetHeight, qrHeight);
        
        // Whole-number scale that fits both axes. For example, a 29-module code in a 100x100
        // target gives 3, drawing the code 63 pixels wide.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        
        // The leftover space is split evenly, giving (100 - 63) / 2 = 18 on the left. This always
        // leaves at least margin times multiple, and a target of 0 leaves exactly the margin.
        int leftPadding = (outputWidth - inputWidth * multiple) / 2;
        int topPadding = (outputHeight - inputHeight * multiple) / 2;
        
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        int outputY = topPadding;
        for (int inputY = 0; inputY < inputHeight; ++inputY) {
            int outputX = leftPadding;
            for (int inputX = 0; inputX < inputWidth; ++inputX) {
                // Only modules equal to 1 become a black square of multiple by multiple pixels.
                // Everything else stays clear.
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
                outputX += multiple;
            }
            outputY += multiple;
        }

        return output;
        
    }
    
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map map) throws WriterException {
        
        // Null contents throw a NullPointerException here. A width or height of 0 is allowed and
        // yields the minimum size.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        } else if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }

        // Without hints, the code uses error level L and a 4-module quiet zone.
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int marginLevel = 4;
        if (map != null) {
            if (map.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // The hint value is read through toString, so an enum value or its name as a
                // string both work. The local level is then mapped to ZXing's own level through
                // its bits.
                errorCorrectionLevel = ErrorCorrectionLevel.valueOf(map.get(EncodeHintType.ERROR_CORRECTION).toString());
            }

            if (map.containsKey(EncodeHintType.MARGIN)) {
                // A margin hint that is not an integer throws NumberFormatException.
                marginLevel = Integer.parseInt(map.get(EncodeHintType.MARGIN).toString());
            }
        }

        QRCode code = Encoder.encode(contents,
                com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.forBits(errorCorrectionLevel.getBits()), map);
        return renderMatrix(code, width, height, marginLevel);
    }
    
}
