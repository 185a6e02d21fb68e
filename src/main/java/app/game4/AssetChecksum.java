/*
 * Reports whether a bundled Tiled map still matches a recorded MD5 checksum. The constructor reads
 * the "csum" file through AssetFiles, undoes its encoding with Compression.decodeBase64Inflate,
 * and parses the result as a JSON object that maps map names to hex digests. isUpToDate then
 * hashes "tiled/" plus the map name and compares the two strings. Any read or parse failure leaves
 * the table null.
 */
package app.game4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import org.json.simple.JSONObject;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.simple.parser.ParseException;

import app.events.Compression;
import org.json.simple.parser.JSONParser;

public class AssetChecksum {

    private final String mapName;
    /**
     * Stays null when the csum file is missing, empty, unreadable or not a JSON object; isUpToDate
     * then reports out of date.
     */
    private JSONObject checksums;

    public AssetChecksum(String mapName) {
        this.mapName = mapName;

        String csumFile;
        FileHandle fh = AssetFiles.resolveFile("csum");
        if (fh.exists()) {
            try {
                csumFile = Compression.decodeBase64Inflate(fh.readString());
            } catch (IOException ex) {
                ex.printStackTrace();
                csumFile = "";
            }
        } else {
            csumFile = "";
        }
        // One empty string stands for both a missing file and a failed decode, so parsing is
        // skipped in either case.
        if (!csumFile.isEmpty()) {
            JSONParser jp = new JSONParser();
            Object obj = null;
            try {
                obj = jp.parse(csumFile);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (obj != null) {
                checksums = (JSONObject) obj;
            }
        }
    }

    private static String computeMd5(MessageDigest md, FileHandle fh) {
        byte[] buffer = fh.readBytes();
        md.update(buffer, 0, buffer.length);
        byte[] digest = md.digest();
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < digest.length; j++) {
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so a byte
            // 0x0A becomes "10a" and then "0a": every byte yields exactly two lowercase digits.
            sb.append(Integer.toString((digest[j] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    public boolean isUpToDate() {
        if (checksums == null) {
            return false;
        }

        // A map with no entry in the table has nothing to compare against and counts as current.
        if (!checksums.containsKey(mapName)) {
            return true;
        }
        String targetCsum = checksums.get(mapName).toString();

        boolean result = false;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String filename = "tiled/" + mapName;
            FileHandle fh = Gdx.files.internal(filename);
            String csum = computeMd5(md, fh);
            result = csum.equals(targetCsum);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }
}
