/*
 * Holds event rules parsed from a JSON object in one static set shared by every instance. The
 * loader clears that set, parses each entry into a rule, and hands out copies of the rules or
 * their names. Each getter checks CrashHandler first and returns null once a crash is reported for
 * the class or the instance, or if its body throws.
 */
package app.tracking;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;

import fensatix.CrashHandler;

/**
 * An event rule: a name, the keywords that match it and a value.
 *
 */
public final class EventRule {

    public static final EventRuleLoader LOADER = new EventRuleLoader();

    private final List<String> keywords;
    private final String name;
    private final String value;

    /**
     * Copy-on-write, so iterating during a reload sees a stable snapshot; loadRules clears and
     * refills it.
     */
    private static final Set<EventRule> allRules = new CopyOnWriteArraySet<>();


    private EventRule(String name, List<String> keywords, String value) {
        this.name = name;
        this.value = value;
        this.keywords = keywords;
    }


    /**
     * Returns the live set, not a copy, so loadRules and parseRules change it through this call.
     */
    public static final Set getAllRules() {

        if (CrashHandler.isReported(EventRule.class))
            return null;
        try {
            return allRules;
        } catch (Throwable th2) {
            CrashHandler.reportCrash(th2, EventRule.class);
            return null;
        }
    }

    public final List getKeywords() {

        if (CrashHandler.isReported(this))
            return null;
        try {
            // A copy, so callers cannot change the rule's own keyword list.
            return new ArrayList(this.keywords);
        } catch (Throwable th2) {
            CrashHandler.reportCrash(th2, this);
            return null;
        }
    }

    public final String getName() {

        if (CrashHandler.isReported(this))
            return null;
        try {
            return this.name;
        } catch (Throwable th2) {
            CrashHandler.reportCrash(th2, this);
            return null;
        }
    }


    public final String getValue() {

        if (CrashHandler.isReported(this))
            return null;
        try {
            return this.value;
        } catch (Throwable th2) {
            CrashHandler.reportCrash(th2, this);
            return null;
        }
    }

    public static final class EventRuleLoader {
        private EventRuleLoader() {
        }

        public final Set getRuleNames() {
            Set names = new HashSet();
            for (EventRule rule : (Set<EventRule>) getAllRules()) {
                names.add(rule.getName());
            }
            return names;
        }


        public final Set copyRules() {

            // A snapshot, so the caller's set does not change when rules are reloaded.
            return new HashSet(getAllRules());
        }


        private void parseRules(JSONObject eventRuleJson) {
            Iterator<String> keys = eventRuleJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Entries whose value is not an object are skipped, as are entries whose "k" is
                // empty or missing, because optString returns "" for a missing key. For example,
                // {"buy": {"k": "cart,pay", "v": "1"}} yields rule "buy" with keywords [cart, pay]
                // and value "1".
                JSONObject rule = eventRuleJson.optJSONObject(key);
                if (rule == null) {
                    continue;
                }
                String rawKeywordStrings = rule.optString("k");
                String value = rule.optString("v");

                if (rawKeywordStrings.length() == 0) {
                    continue;
                }

                Set allRules = getAllRules();
                List<String> keywords =
                    StringsKt.split(rawKeywordStrings, new String[]{","},
                         false, 0);
                allRules.add(new EventRule(key, keywords, value));
            }
        }

        public final void loadRules(String rulesFromServer) {

            try {
                // The set is cleared before parsing, so malformed JSON leaves it empty, and the
                // JSONException is swallowed.
                getAllRules().clear();
                parseRules(new JSONObject(rulesFromServer));
            } catch (JSONException je) {
            }
        }

    }
}
