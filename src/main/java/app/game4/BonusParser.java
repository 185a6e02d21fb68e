/*
 * Turns the extras of a launch Intent into in-game rewards. The constructor copies every extra
 * into payload as a string. process then does one of two things. If the payload's message id is
 * already recorded in a local file, it grants nothing. Otherwise it credits coins, items and
 * weapons through GamePrefs and removes each consumed extra from the Intent, so parsing the same
 * Intent again finds nothing to grant. Construct the parser, then call process once per Intent.
 */
package app.game4;

import android.content.Intent;
import android.os.BaseBundle;

import app.screen.UiUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.ralronix.poconghunter3.GamePrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BonusParser {

    /**
     * Keys are extra names and values are their toString() form, so applyPayload parses numbers
     * back out of strings.
     */
    private Map payload = new HashMap();
    private Intent intent;

    public BonusParser(Intent intent) {
        this.intent = intent;
        BaseBundle bundle = intent.getExtras();
        Gdx.app.log("BonusParser", " payload : ");
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            payload.put(key, value.toString());
            Gdx.app.log("BonusParser", key + " --> " + value);
        }
    }


    /**
     * Returns true when messageId already appears as a line of the local history file. Otherwise
     * it appends the id and returns false, so a second delivery of the same id is reported as
     * seen.
     */
    private boolean checkAndRecord(String messageId) {
        FileHandle file = Gdx.files.local("fcm_ph3");
        if (file.exists()) {
            String[] data = file.readString().split("\n");
            for (String history : data) {
                if (history.equals(messageId)) return true;
            }
        }
        file.writeString(messageId + "\n", true);
        return false;
    }


    private boolean applyPayload(Map payload) {
        String messageId = "";
        if (payload.containsKey("google.message_id")) {
            messageId = (String) payload.get("google.message_id");
        }

        // An empty or missing id bypasses the history check, so such payloads are applied every
        // time.
        if (!messageId.isEmpty() && checkAndRecord(messageId)) {
            return false;
        }

        Set<Map.Entry<String, String>> map = payload.entrySet();
        boolean updated = false;
        for (Map.Entry<String, String> stringObjectEntry : map) {
            String key = stringObjectEntry.getKey();
            String value = stringObjectEntry.getValue();
            if (key.equals("coins")) {
                int type = UiUtils.parseIntOrZero(value);
                // Only positive coin amounts count: "abc" parses to 0, and the key is skipped
                // without setting updated. Item and weapon values are passed on even when they
                // parse to 0.
                if (type > 0) {
                    GamePrefs.getInstance().addBonusCoin(type);
                    consumeExtra("coins");
                }
            } else if (key.equals("item")) {
                int type = UiUtils.parseIntOrZero(value);
                GamePrefs.getInstance().addBonusItem(type);
                consumeExtra("item");
            } else if (key.equals("weapon")) {
                int type = UiUtils.parseIntOrZero(value);
                GamePrefs.getInstance().addBonusWeapon(type);
                consumeExtra("weapon");
            } else {
                // Keys other than coins, item and weapon leave updated unchanged.
                continue;
            }
            updated = true;
        }
        return updated;
    }


    private void consumeExtra(String key) {
        if (intent != null) intent.removeExtra(key);
    }

    public boolean process() {
        return applyPayload(payload);
    }
}
