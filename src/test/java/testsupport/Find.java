/*
 * Looks actors up for tests by walking scene2d trees depth first, each parent before its children.
 * all walks an actor's subtree, or else reads every Stage-typed field of the object's class and
 * its superclasses by reflection and walks each non-null stage from its root. ofType and text both
 * filter the list that all gives.
 */
package testsupport;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks actors up on a screen's stages (every Stage field of the screen and its superclasses) or
 * under a group, as a user finds them by what they show.
 */
public final class Find {
    private Find() {
    }

    public static List<Actor> all(Object screenOrActor) {
        List<Actor> found = new ArrayList<>();
        if (screenOrActor instanceof Actor) {
            collect((Actor) screenOrActor, found);
            return found;
        }
        // getDeclaredFields gives one class's own fields only, so each superclass is read in turn.
        for (Class<?> c = screenOrActor.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Stage.class.isAssignableFrom(field.getType())) {
                    try {
                        // Needed to read private stage fields.
                        field.setAccessible(true);
                        Stage stage = (Stage) field.get(screenOrActor);
                        if (stage != null) {
                            collect(stage.getRoot(), found);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return found;
    }

    public static <T> List<T> ofType(Object screenOrActor, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Actor actor : all(screenOrActor)) {
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
        }
        return found;
    }

    /** The visible label showing exactly this text, or the button that holds it. */
    public static Actor text(Object screenOrActor, String text) {
        // The first visible label with this exact text wins, in walk order; only the label's own
        // visibility is checked, not its parents'.
        for (Label label : ofType(screenOrActor, Label.class)) {
            if (label.getText().toString().equals(text) && label.isVisible()) {
                // Starts at the label itself and climbs to the nearest Button ancestor, so a tap
                // reaches the button's listeners.
                for (Actor a = label; a != null; a = a.getParent()) {
                    if (a instanceof Button) {
                        return a;
                    }
                }
                return label;
            }
        }
        // Fails the test when no visible label shows the text.
        throw new AssertionError("no label \"" + text + "\"");
    }

    /**
     * The starting actor itself is added too, so all(actor) always holds at least that actor.
     */
    private static void collect(Actor actor, List<Actor> found) {
        found.add(actor);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                collect(child, found);
            }
        }
    }
}
