/*
 * Reads Tiled map properties as int, float, boolean or String, returning the given default when
 * the key is missing or the value has another type.
 */
package app.maps;

import com.badlogic.gdx.maps.MapProperties;

/**
 * Reads typed values from Tiled map properties. The TMX loader stores typed properties as
 * Integer, Float or Boolean and untyped ones as String, so each getter accepts all of them.
 */
public class MapUtils {

    public static int getInt(MapProperties props, String key) {
        return getInt(props, key, 0);
    }

    public static int getInt(MapProperties props, String key, int defaultValue) {
        Object value = props.get(key);
        // Non-Number values go through getFloat and are truncated, so the String "2.7" gives 2.
        return value instanceof Number ? ((Number) value).intValue() : (int) getFloat(props, key, defaultValue);
    }

    public static float getFloat(MapProperties props, String key) {
        return getFloat(props, key, 0f);
    }

    public static float getFloat(MapProperties props, String key, float defaultValue) {
        Object value = props.get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        // A blank String counts as missing; a non-blank one that is not a number makes parseFloat
        // throw NumberFormatException.
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return Float.parseFloat(((String) value).trim());
        }
        return defaultValue;
    }

    public static boolean getBoolean(MapProperties props, String key, boolean defaultValue) {
        Object value = props.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Any String other than "true", ignoring case, gives false rather than the default.
            return Boolean.parseBoolean(((String) value).trim());
        }
        return defaultValue;
    }

    public static String getString(MapProperties props, String key, String defaultValue) {
        Object value = props.get(key);
        // Typed values come back in their toString form, so an Integer 5 gives "5".
        return value == null ? defaultValue : value.toString();
    }
}
