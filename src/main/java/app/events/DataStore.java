/*
 * Keeps typed key-value settings in memory and persists them to libGDX Preferences as one checked
 * blob. The maps are written as JSON whose arrays hold "name:value" strings per type. That JSON is
 * deflated and Base64-encoded into the "data" preference, with the write time in "t" and a
 * checksum of the JSON in "d". The constructor loads and verifies that blob. put methods change
 * only memory until flush, while updateExisting and addString patch single entries straight into
 * the stored JSON.
 */
package app.events;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import org.json.simple.parser.ParseException;

public abstract class DataStore {
    /**
     * onCleared fires when stored data fails to decode or verify at load; onFlushed fires after
     * each write that actually reaches Preferences.
     */
    abstract public interface Listener {
        public void onCleared();

        public void onFlushed();
    }

    /**
     * Turns the digit sum of the JSON and the write time into the string kept in "d"; load and
     * flush go through the same instance.
     */
    abstract public interface Checksummer {
        public String checksum(int total, long timestamp);
    }

    final private Listener listener;
    private Checksummer checksummer;
    final private Preferences prefs;
    final private Map ints;
    final private Map bools;
    final private Map strings;
    final private Map arrays;
    final private Map digits;
    private static String TAG = "GData";
    /**
     * Encoded text from the most recent flushData call, used to skip a write when nothing changed.
     */
    private String lastData;

    public DataStore(String id, Listener listener, Checksummer checksummer) {
        this.prefs = Gdx.app.getPreferences(id);
        this.listener = listener;
        if (checksummer == null) {
            checksummer = new Checksummer() {
                public String checksum(int total, long timestamp) {
                    // Default checksum: the MD5 hex of total plus timestamp minus a fixed offset,
                    // computed in long arithmetic.
                    return DataStore.md5(String.valueOf(total + timestamp - 1234123L));
                }
            };
        }

        this.checksummer = checksummer;
        this.ints = new HashMap();
        this.bools = new HashMap();
        this.strings = new HashMap();
        this.arrays = new HashMap();
        this.digits = new HashMap();
        // Runs last because parsing fills the maps created above.
        this.load();
    }

    /**
     * Recomputes the checksum from the decoded JSON and the stored timestamp and compares it with
     * the saved one, so the blob, "t" and "d" must all come from the same flush.
     */
    private boolean isChecksumValid(String data) {
        int total = digitSum(data);
        long timestamp = this.prefs.getLong("t");
        String checksum = checksummer.checksum(total, timestamp);

        if (!this.prefs.getString("d").equals(checksum)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Matches on the part before the first colon. An entry with nothing after the colon, such as
     * "score:", splits into one part because split drops trailing empty strings, and so counts as
     * absent.
     */
    private boolean hasEntry(JSONArray entries, String name) {
        Iterator iterator = entries.iterator();

        while(iterator.hasNext()) {
            Object value = iterator.next();
            String val = (String)value;
            String[] parts = val.split(":");
            if (parts.length > 1 && parts[0].equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds every run of decimal digits, then the string length. For example, "a12b3" gives 12 + 3
     * + 5 = 20. A run beyond int range adds only its low 32 bits.
     */
    private static int digitSum(String data) {
        String number = "0";
        int total = 0;

        for(int i = 0; i < data.length(); ++i) {
            char character = data.charAt(i);
            if (Character.isDigit(character)) {
                number = number + character;
            } else {
                // A non-digit ends the current run; the leading "0" lets an empty run parse as 0
                // instead of failing.
                total += new BigInteger(number).intValue();
                number = "0";
            }
        }

        // Adds the final run, which a string ending in digits never flushes inside the loop.
        return total + new BigInteger(number).intValue() + data.length();
    }

    /**
     * Here key names the type array ("string", "int", "bool", "dig" or "arr") and value names the
     * entry. It takes the entry's in-memory value and rewrites the first matching "name:value"
     * string, then flushes the whole JSON. An entry missing from the array is not added. An
     * unknown type, or an absent "dig" array, leaves entries null and writes nothing.
     */
    private void updateEntry(JSONObject jsonMap, String key, String value) {
        JSONArray entries = null;
        String entryValue = "";
        if (key.equals("string")) {
            entries = (JSONArray)jsonMap.get("string");
            entryValue = this.getString(value, "");
        } else if (key.equals("int")) {
            entries = (JSONArray)jsonMap.get("int");
            entryValue = String.valueOf(this.getInt(value, 0L));
        } else if (key.equals("bool")) {
            entries = (JSONArray)jsonMap.get("bool");
            boolean isValid = this.getBool(value, false);
            entryValue = isValid ? "1" : "0";
        } else if (key.equals("dig")) {
            entries = (JSONArray)jsonMap.get("dig");
            entryValue = String.valueOf(this.getDigits(value, 0));
        } else if (key.equals("arr")) {
            entries = (JSONArray)jsonMap.get("arr");
            // Int arrays live in the strings map as comma-separated text, so this reads the text
            // putIntArray wrote.
            int[] array = this.getIntArray(value);
            StringBuilder stringBuilder = new StringBuilder();

            for(int v = 0; v < array.length; ++v) {
                if (v > 0) {
                    stringBuilder.append(",");
                }

                stringBuilder.append(array[v]);
            }

            entryValue = stringBuilder.toString();
        }

        if (entries != null) {
            int index = 0;
            Iterator iterator = entries.iterator();

            while(iterator.hasNext()) {
                Object rawValue = iterator.next();
                String val = (String)rawValue;
                String[] parts = val.split(":");
                if (parts.length > 1 && parts[0].equals(value)) {
                    entries.set(index, value + ":" + entryValue);
                    break;
                }

                ++index;
            }

            jsonMap.put(key, entries);
            // flushData recomputes the checksum for the patched JSON, so the stored blob still
            // verifies on the next load.
            this.flushData(jsonMap.toJSONString());
        }
    }

    /**
     * Pretty-prints compact JSON. Outside quotes it drops whitespace, breaks lines after commas
     * and opening brackets, indents by indentSize per nesting level and adds a space after colons.
     * For example, {"a":[1,2]} with indentSize 2 gives six lines: {, then "a": [ indented 2, then
     * 1, and 2 indented 4, then ] indented 2, then }.
     */
    public static String formatJson(String jsonString, int indentSize) {
        char[] chars = jsonString.toCharArray();
        String newLine = System.lineSeparator();
        boolean withinQuotes = false;
        int indent = 0;
        String formatting = "";

        for(int i = 0; i < chars.length; ++i) {
            char camping = chars[i];
            if (camping == '"') {
                formatting = formatting + camping;
                // A quote flips the state, so colons, commas and brackets inside strings are
                // copied unchanged.
                withinQuotes = !withinQuotes;
            } else if (withinQuotes) {
                formatting = formatting + camping;
                if (camping == '\\') {
                    // A backslash is copied together with the next character, so an escaped quote
                    // does not end the string.
                    formatting = formatting + chars[++i];
                }
            } else {
                switch(camping) {
                    case ',':
                        formatting = formatting + camping + newLine + (indent > 0 ? String.format("%" + indent + "s", "") : "");
                        break;
                    case ':':
                        formatting = formatting + camping + " ";
                        break;
                    case '[':
                    case '{':
                        indent += indentSize;
                        formatting = formatting + camping + newLine + String.format("%" + indent + "s", "");
                        break;
                    case ']':
                    case '}':
                        formatting = formatting + newLine;
                        indent -= indentSize;
                        formatting = formatting + (indent > 0 ? String.format("%" + indent + "s", "") : "") + camping;
                        break;
                    default:
                        if (!Character.isWhitespace(camping)) {
                            formatting = formatting + camping;
                            if (camping == '\\') {
                                formatting = formatting + chars[++i];
                            }
                        }
                }
            }
        }

        return formatting;
    }

    /**
     * A missing "data" preference reads as empty and loads nothing, without notifying. A blob that
     * fails to decode or verify is not parsed; the listener's onCleared runs and the maps stay
     * empty.
     */
    private void load() {
        String entry = this.prefs.getString("data");
        if (!entry.isEmpty()) {
            try {
                String data = Compression.decodeBase64Inflate(entry);
                if (this.isChecksumValid(data)) {
                    this.parseData(data);
                } else {
                    this.notifyCleared();
                }
            } catch (IOException e) {
                this.notifyCleared();
            }

        }
    }

    /**
     * BigInteger hex drops leading zero digits, so the result can be shorter than 32 characters;
     * since both flush and verify go through this code, the shorter form still matches. Yields
     * null if MD5 is unavailable.
     */
    private static String md5(String data) {
        String md5 = null;
        if (null == data) {
            return null;
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // data.length() counts chars, which equals the byte count for the plain numeric
                // strings the default checksummer passes.
                digest.update(data.getBytes(), 0, data.length());
                md5 = (new BigInteger(1, digest.digest())).toString(16);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            return md5;
        }
    }

    private void notifyCleared() {
        if (this.listener != null) {
            this.listener.onCleared();
        }

    }

    /**
     * Reads the "dig", "int", "bool" and "string" arrays, in that order, into the maps through the
     * put methods, overwriting keys already present. "dig" may be missing, but the other three
     * arrays must exist. A parse error is raised before any put, so the maps are left as they
     * were.
     */
    private void parseData(String data) {
        JSONParser parser = new JSONParser();
        try {
            Object parsedData = parser.parse(data);
            JSONObject map = (JSONObject)parsedData;
            JSONArray entries = (JSONArray)map.get("dig");
            Iterator iterator;
            Object rawValue;
            String[] entryStringBlock;
            if (entries != null) {
                iterator = entries.iterator();

                while(iterator.hasNext()) {
                    rawValue = iterator.next();
                    String v = (String) rawValue;
                    entryStringBlock = v.split(":");
                    if (entryStringBlock.length > 1) {
                        this.putDigits(entryStringBlock[0], Integer.parseInt(entryStringBlock[1]));
                    }
                }
            }
            iterator = ((JSONArray) map.get("int")).iterator();

            while(iterator.hasNext()) {
                rawValue = iterator.next();
                String val = (String) rawValue;
                entryStringBlock = val.split(":");
                if (entryStringBlock.length > 1) {
                    this.putInt(entryStringBlock[0], (long) Integer.parseInt(entryStringBlock[1]));
                }
            }

            iterator = ((JSONArray) map.get("bool")).iterator();

            while(iterator.hasNext()) {
                rawValue = iterator.next();
                String val = (String) rawValue;
                entryStringBlock = val.split(":");
                if (entryStringBlock.length > 1) {
                    // "1" means true; any other integer means false.
                    this.putBool(entryStringBlock[0], Integer.parseInt(entryStringBlock[1]) == 1);
                }
            }
            iterator = ((JSONArray) map.get("string")).iterator();
            while(iterator.hasNext()) {
                rawValue = iterator.next();
                String val = (String) rawValue;
                // Limit 2 keeps colons inside the value: "path:a:b" gives key "path" and value
                // "a:b". Keys themselves must not contain a colon.
                entryStringBlock = val.split(":", 2);
                if (entryStringBlock.length > 1) {
                    this.putString(entryStringBlock[0], entryStringBlock[1]);
                }
            }
        } catch (ParseException e) {

        }

    }

    public void putInt(String key, long value) {
        this.ints.put(key, value);
    }

    public void putString(String key, String value) {
        this.strings.put(key, value);
    }

    /**
     * Empties memory only: Preferences keep the old blob until the next flush, and no listener is
     * told.
     */
    public void clear() {
        Gdx.app.log(TAG, "Clear");
        this.ints.clear();
        this.bools.clear();
        this.strings.clear();
        this.arrays.clear();
        this.digits.clear();
    }

    public void flush() {
        this.flushData(null);
    }

    /**
     * With null, serializes the current maps through buildData; otherwise writes the given JSON as
     * is. The write is skipped when the encoded text equals the previous call's, and lastData is
     * updated either way. A fresh timestamp and a checksum over the uncompressed JSON are stored
     * beside the blob so load can verify it. A compression failure writes nothing and keeps
     * lastData.
     */
    public void flushData(String data) {
        if (data == null) {
            Gdx.app.log(TAG, "Flush All data");
            data = this.buildData();
        } else {
            Gdx.app.log(TAG, "Flush some data");
        }
        try {
            String encoded = Compression.encodeBase64(data);
            if (this.lastData != null && this.lastData.equals(encoded)) {
                Gdx.app.log(TAG, "cancel Flush, same data");
            } else {
                Date now = new Date();
                long timestamp = now.getTime();
                int total = digitSum(data);
                String checksum = checksummer.checksum(total, timestamp);
                this.prefs.putString("data", encoded);
                this.prefs.putLong("t", timestamp);
                this.prefs.putString("d", checksum);
                this.prefs.flush();
                if (this.listener != null) {
                    this.listener.onFlushed();
                }
            }
            this.lastData = encoded;
        } catch (IOException e) {
        }
    }

    /**
     * Copies one key's in-memory value into the stored JSON without rewriting other entries. The
     * key's type is the first array holding it, in the order string, int, bool, dig, arr, and a
     * key found in none of them is left alone. Nothing happens when the stored blob is empty,
     * fails to verify or fails to parse.
     */
    public void updateExisting(String key) {
        String foundType = "arr";
        String entry = this.prefs.getString("data");
        if (!entry.isEmpty()) {
            try {
                String data = Compression.decodeBase64Inflate(entry);
                if (this.isChecksumValid(data)) {
                    Object parsedData = (new JSONParser()).parse(data);
                    JSONObject map = (JSONObject)parsedData;
                    if (this.hasEntry((JSONArray)map.get("string"), key)) {
                        foundType = "string";
                    } else if (this.hasEntry((JSONArray)map.get("int"), key)) {
                        foundType = "int";
                    } else if (this.hasEntry((JSONArray)map.get("bool"), key)) {
                        foundType = "bool";
                    } else if (map.get("dig") != null && this.hasEntry((JSONArray)map.get("dig"), key)) {
                        foundType = "dig";
                    } else if (!this.hasEntry((JSONArray)map.get("arr"), key)) {
                        foundType = null;
                    }

                    if (foundType != null) {
                        this.updateEntry(map, foundType, key);
                    } else {
                        this.strings.containsKey(foundType);
                    }
                }
            } catch (IOException e) {
            } catch (ParseException e) {
            }
        }
    }

    /**
     * Writes the in-memory string for key into the stored JSON, replacing the first entry with
     * that name or appending "key:value" when there is none, then flushes with a new checksum. A
     * key with no in-memory string is written with an empty value. An empty, unverified or
     * unparsable blob leaves storage unchanged.
     */
    public void addString(String key) {
        String stringValue = this.getString(key, "");
        String entry = this.prefs.getString("data");
        if (!entry.isEmpty()) {
            try {
                String data = Compression.decodeBase64Inflate(entry);
                if (this.isChecksumValid(data)) {
                    JSONParser parser  = new JSONParser();

                    try {
                        Object parsedData = parser.parse(data);
                        JSONObject map = (JSONObject)parsedData;
                        JSONArray arrayList  = (JSONArray) map.get("string");
                        Iterator iterator = arrayList.iterator();
                        int index = 0;
                        String entryValue = null;
                        boolean addValue = true;

                        while(iterator.hasNext()) {
                            Object rawValue = iterator.next();
                            String val = (String) rawValue;
                            String[] entryStringBlock = val.split(":");
                            if (entryStringBlock.length > 1 && entryStringBlock[0].equals(key)) {
                                entryValue = key + ":" + stringValue;
                                addValue = false;
                                break;
                            }

                            ++index;
                        }

                        if (addValue) {
                            arrayList.add(key + ":" + stringValue);
                        } else if (entryValue != null) {
                            arrayList.set(index, entryValue);
                        }

                        map.put("string", arrayList);
                        this.flushData(map.toJSONString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * A missing or empty value gives an empty array; "3,1,4" becomes {3, 1, 4}.
     */
    public int[] getIntArray(String name) {
        String values = this.getString(name, "");
        if (values.isEmpty()) {
            return new int[0];
        } else {
            String[] ids = values.split(",");
            int[] idsNum = new int[ids.length];

            for(int i = 0; i < ids.length; ++i) {
                idsNum[i] = Integer.parseInt(ids[i]);
            }

            return idsNum;
        }
    }

    public boolean getBool(String key, boolean value) {
        if (this.bools.containsKey(key)) {
            Boolean result = (Boolean)this.bools.get(key);
            return result;
        } else {
            return value;
        }
    }

    public long getDigits(String key, int value) {
        if (this.digits.containsKey(key)) {
            EncodedCounter result = (EncodedCounter)this.digits.get(key);
            return (long)result.intValue();
        } else {
            return (long)value;
        }
    }

    /**
     * Uses the same compressed Base64 format as the "data" preference, built from the current
     * maps, but carries no checksum. Returns an empty string if compression fails.
     */
    public String exportEncoded() {
        String result = "";

        try {
            result = Compression.encodeBase64(this.buildData());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public long getInt(String key, long value) {
        if (this.ints.containsKey(key)) {
            Long result = (Long)this.ints.get(key);
            return result;
        } else {
            return value;
        }
    }

    /**
     * Each loop's update clause appends the entry fetched in its body, giving "name:value"
     * strings; booleans become 1 or 0 and counters their decoded value. Order within an array
     * follows HashMap iteration.
     */
    public String buildData() {
        JSONObject map = new JSONObject();
        JSONArray list = new JSONArray();

        Iterator iterator;
        Map.Entry entry;
        for(iterator = this.digits.entrySet().iterator(); iterator.hasNext(); list.add((String)entry.getKey() + ":" + String.valueOf((long)((EncodedCounter)entry.getValue()).intValue()))) {
            entry = (Map.Entry)iterator.next();
        }

        map.put("dig", list);
        list = new JSONArray();

        for(iterator = this.ints.entrySet().iterator(); iterator.hasNext(); list.add((String)entry.getKey() + ":" + String.valueOf((Long)entry.getValue()))) {
            entry = (Map.Entry)iterator.next();
        }

        map.put("int", list);
        list = new JSONArray();

        for(iterator = this.bools.entrySet().iterator(); iterator.hasNext(); list.add((String)entry.getKey() + ":" + String.valueOf(((Boolean)entry.getValue()) ? 1 : 0))) {
            entry = (Map.Entry)iterator.next();
        }

        map.put("bool", list);
        list = new JSONArray();

        for(iterator = this.strings.entrySet().iterator(); iterator.hasNext(); list.add((String)entry.getKey() + ":" + (String)entry.getValue())) {
            entry = (Map.Entry)iterator.next();
        }

        map.put("string", list);
        list = new JSONArray();

        for(iterator = this.arrays.entrySet().iterator(); iterator.hasNext(); list.add((String)entry.getKey() + ":" + (String)entry.getValue())) {
            entry = (Map.Entry)iterator.next();
        }

        map.put("arr", list);
        return map.toJSONString();
    }

    public String exportFormatted() {
        return formatJson(buildData(), 4);
    }

    public String getString(String key, String value) {
        if (this.strings.containsKey(key)) {
            String result = (String)this.strings.get(key);
            return result;
        } else {
            return value;
        }
    }

    /**
     * Stores the ints as comma-separated text in the strings map, so the array is also readable
     * with getString and persists in the "string" array: {3, 1, 4} becomes "3,1,4". An empty array
     * stores "", which is written as "key:" and skipped on reload.
     */
    public void putIntArray(String key, int[] data) {
        StringBuilder dataString = new StringBuilder();

        for(int i = 0; i < data.length; ++i) {
            if (i > 0) {
                dataString.append(",");
            }

            dataString.append(data[i]);
        }

        this.putString(key, dataString.toString());
    }

    public void putBool(String key, boolean value) {
        this.bools.put(key, value);
    }

    /**
     * Decodes before clearing, so input that fails to decode keeps the current data. Loads without
     * a checksum check and does not flush, so Preferences change only on a later flush.
     */
    public void importEncoded(String data) {
        try {
            String decodedData = Compression.decodeBase64Inflate(data);
            this.clear();
            this.parseData(decodedData);
        } catch (IOException e) {
        }
    }

    /**
     * Reuses an existing counter so the same object stays in the map. value is narrowed to an int,
     * keeping only its low 32 bits.
     */
    public void putDigits(String key, long value) {
        EncodedCounter counter;
        if (this.digits.containsKey(key)) {
            counter = (EncodedCounter)this.digits.get(key);
        } else {
            counter = new EncodedCounter();
            this.digits.put(key, counter);
        }

        counter.set((int)value);
    }
}
