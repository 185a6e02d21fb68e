/*
 * Converts between text, zlib-compressed bytes and Base64. encodeBase64 takes UTF-8 text through
 * deflate and then Base64, and decodeBase64Inflate reverses both steps.
 */
package app.events;

import com.badlogic.gdx.utils.Base64Coder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

abstract public class Compression {
    public static byte[] deflateString(String data) throws IOException {
        return deflate(data.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Try-with-resources: will auto `close` the outputStream
        try (DeflaterOutputStream zipStream = new DeflaterOutputStream(outputStream)) {
            zipStream.write(data);
        }
        // The compressed output is complete only after the deflater stream is closed, so the bytes
        // are read after the try block.
        return outputStream.toByteArray();
    }

    public static String encodeBase64(String data) throws IOException {
        return new String(Base64Coder.encode(deflateString(data)));
    }

    public static byte[] inflate(byte[] data) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try (OutputStream outputStream = new InflaterOutputStream(baos)) {
            outputStream.write(data);
        }

        // Closing the inflater stream finishes decompression; input that is not valid compressed
        // data surfaces as an IOException.
        return baos.toByteArray();
    }

    public static String decodeBase64Inflate(String base64String) throws IOException {
        byte[] bytes = Base64Coder.decode(base64String);
        bytes = inflate(bytes);
        String result = new String(bytes, StandardCharsets.UTF_8);
        return result;
    }
}
