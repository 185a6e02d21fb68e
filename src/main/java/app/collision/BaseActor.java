package app.collision;

import app.screen.BaseScreen.ScreenData;

/**
 * Base of the characters and of the actors that take part in fights: events are handled by the
 * actor itself before they reach its listener, and subclasses say whether they can be attacked or
 * knocked back.
 */
public abstract class BaseActor extends GameActor {

    private static int defaultWidth = 256;
    private static int defaultHeight = 256;

    public static void setDefaultSize(int width, int height) {
        defaultWidth = width;
        defaultHeight = height;
    }

    /** The actors hold nothing shared; the game calls it when it is disposed. */
    public static void releaseSharedBuffers() {
    }

    /**
     * The actor's health, kept apart from a character's stamina (CharacterActor keeps that bar
     * itself): PiniBoss sets a maximum of 300 beside her stamina of 70, and empties and refills
     * this share without touching her stamina.
     */
    protected float maxHealth;
    protected float staminaRatio = 1f;

    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
    }

    public void setStaminaRatio(float ratio) {
        staminaRatio = ratio;
    }

    /** Delivers an event to the actor's own handleEvent. */
    public void postEvent(int eventId) {
        handleEvent(eventId, null);
    }

    /** Handles an event of this actor; by default it goes on to the listener. */
    protected void handleEvent(int eventId, ScreenData data) {
        fireEvent(eventId, data);
    }

    /** Whether attacks can hit the actor now. */
    protected boolean isAttackable() {
        return true;
    }

    /** Whether hits push the actor back. */
    protected boolean canBeKnockedBack() {
        return true;
    }
}
