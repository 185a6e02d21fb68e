/*
 * Loads event rules from a JSON string and checks which entries become rules, with their keywords
 * and value. It also checks that invalid JSON leaves the loader with no rules.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventRuleTest {
    @Test
    public void loadsRulesFromJson() {
        // By the assertions, "k" holds comma-separated keywords and a missing "v" becomes an empty
        // value. "skip" has no "k" and "bad" is not an object, so neither yields a rule.
        EventRule.LOADER.loadRules("{\"r1\":{\"k\":\"email,mail\",\"v\":\"em\"},\"r2\":{\"k\":\"phone\"},"
                + "\"skip\":{\"v\":\"x\"},\"bad\":3}");
        assertEquals(new HashSet<>(Arrays.asList("r1", "r2")), EventRule.LOADER.getRuleNames());
        for (Object o : EventRule.LOADER.copyRules()) {
            EventRule rule = (EventRule) o;
            if (rule.getName().equals("r1")) {
                assertEquals(Arrays.asList("email", "mail"), rule.getKeywords());
                assertEquals("em", rule.getValue());
            } else {
                assertEquals("", rule.getValue());
            }
        }
        // invalid JSON leaves no rules
        EventRule.LOADER.loadRules("{");
        assertEquals(0, EventRule.LOADER.copyRules().size());
    }
}
