/*
 * Holds a non-player character whose skeleton, flip rule, vertical offset and opening dialog come
 * from a JSON file. It keeps two dialog sources: a fixed text, and a buffer that loadDialog
 * appends to. Each frame while visible, active and interactable, it raises a speak event every 0.5
 * s if either source has text. Callers pass a position to updateProximity to raise approach or
 * leave events. Enemies cannot hit it, and any attack only plays the attacked state.
 */
package game.enemy;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.collision.GameActor;
import app.events.Compression;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.GameSettings;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

public class Npc extends CharacterActor {
    public static final int SPEAK_EVENT = IdGenerator.nextId(); // raised periodically while there is dialog
    public static final int APPROACH_EVENT = IdGenerator.nextId(); // came within range
    public static final int LEAVE_EVENT = IdGenerator.nextId(); // out of range
    private String npcId;
    protected boolean canFlip = true;
    /** Horizontal reach of updateProximity. */
    protected float detectRange = 230.0f;
    /**
     * Gates APPROACH_EVENT; it starts false and only resetToIdle sets it.
     */
    private boolean hasBeenApproached;
    /**
     * Set by onRespawn and cleared by resetToIdle; while it is true no approach event is raised.
     */
    private boolean isInteracting;
    private boolean interactable = true;
    protected String dialogText = "";
    /**
     * Newline-separated lines from appendDialogLine; together with dialogText it decides hasDialog
     * and the speak event.
     */
    private String dialogBuffer = "";
    private int dialogIndex;
    /**
     * Added to the skeleton's y in setupSkeleton, so it has to be set before that call.
     */
    protected float offsetY;
    /**
     * Seconds until the next speak check. Only the first wait can differ; later checks come every
     * 0.5 s.
     */
    protected float speakTimer = 1.5f;

    /**
     * Loads no skeleton and wires no states; only the random facing is set here.
     */
    public Npc() {
        setBodySize(35.0f, 120.0f, 45.0f);
        if (isFlippable()) {
            if (MathUtils.randomBoolean(0.5f)) {
                setScaleX(-1);
            } else {
                setScaleX(1);
            }
        }
    }
    /**
     * Reads npc/<id>.json. allowFlip "no" disables flipping, offset_y defaults to 0, name and
     * skeleton have no default, and a non-empty dialog becomes the fixed text. offsetY is read
     * before setupSkeleton uses it, and setupStates needs the animation that setupSkeleton
     * creates.
     */
    public Npc(String id) {
        npcId = id;
        setBodySize(35.0f, 120.0f, 45.0f);
        JsonReader reader = new JsonReader();
        FileHandle handle = AssetFiles.resolveFile("npc/" + id + ".json");
        JsonValue value = reader.parse(handle.readString());
        if (value.getString("allowFlip", "yes").equals("no")) {
            canFlip = false;
        }
        offsetY = value.getFloat("offset_y", 0f);
        setupSkeleton(value.getString("name"), value.getString("skeleton"));
        String dialog = value.getString("dialog", "");
        if (!dialog.isEmpty()) {
            setDialogText(dialog);
        }
        setupStates();
        // Starts idle here, so an animation a scene sets after loading is not replaced on the
        // first frame.
        setState(idleState, true);
        if (isFlippable()) {
            if (MathUtils.randomBoolean(0.5f)) {
                setScaleX(-1);
            } else {
                setScaleX(1);
            }
        }

    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // The speak timer is paused while any of these is off.
        if (!isVisible() || !isActive() || !isInteractable()) {
            return;
        }
        speakTimer -= delta;
        if (speakTimer < 0) {
            // The timer resets whether or not there is dialog, so text added later is announced
            // within 0.5 s.
            speakTimer = 0.5f;
            if (!getDialogText().isEmpty() || !getDialogBuffer().isEmpty()) {
                fireEvent(SPEAK_EVENT);
            }
        }
    }

    @Override
    public void resetToIdle() {
        // Marks the NPC as approached and not interacting, so the next in-range updateProximity
        // raises APPROACH_EVENT. The next speak check is delayed to 3 s.
        super.resetToIdle();
        isInteracting = false;
        hasBeenApproached = true;
        speakTimer = 3;
    }

    /**
     * Example: appending "a" then "b" leaves "a\nb\n".
     */
    public void appendDialogLine(String line) {
        dialogBuffer += line + "\n";
    }

    @Override
    public void onRespawn() {
        super.onRespawn();
        // Suppresses approach events until the next resetToIdle.
        isInteracting = true;
        fireEvent(LEAVE_EVENT);
    }

    /**
     * Uses dialog/<id>.csv, or its _en variant when the language index is not 1 and that file
     * exists. Without a CSV it decodes dialog/<id> with Compression.decodeBase64Inflate; for other
     * languages it always tries dialog/<id>_en, and a failure yields no dialog. The trimmed text
     * is appended as one entry.
     */
    public void loadDialog(String id) {
        String langId = id;
        String path = "dialog/" + id + ".csv";
        String base64Path = "dialog/" + id;
        FileHandle dialogFile = AssetFiles.resolveFile(path);
        String dialog = "";
        if (GameSettings.languageTable.getLanguageIndex() != 1) {
            langId = id + "_en";
            path = "dialog/" + langId + ".csv";
            base64Path = "dialog/" + langId;
            if (AssetFiles.resolveFile(path).exists()) {
                dialogFile = AssetFiles.resolveFile(path);
            }
        }
        if (dialogFile.exists()) {
            dialog = dialogFile.readString();
        } else {
            FileHandle base64File = AssetFiles.resolveFile(base64Path);
            if (base64File.exists()) {
                try {
                    dialog = Compression.decodeBase64Inflate(base64File.readString());
                } catch (Exception e) {
                    dialog = "";
                }
            }
        }
        // Text made only of whitespace adds nothing to the buffer.
        if (!dialog.trim().isEmpty()) {
            appendDialogLine(dialog.trim());
        }
    }

    public void clearDialog() {
        dialogBuffer = "";
    }

    /**
     * Uses anim/<skeleton>.atlas when it exists, otherwise the shared level atlas.
     */
    public void setupSkeleton(String name, String skeleton) {
        setName(name);
        // Reapplying the current text resets dialogIndex to 0.
        setDialogText(dialogText);
        if (AssetFiles.resolveFile("anim/" + skeleton + ".atlas").exists()) {
            animation = new SpineMeshActor(AssetFiles.resolveFile("anim/" + skeleton + ".atlas"), AssetFiles.resolveFile("anim/" + skeleton + ".skel"));
        } else {
            animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/" + skeleton + ".skel"));
        }
        addActor(animation);
        // Puts the skeleton half the body height below the actor's position, shifted by offsetY.
        animation.setY(-getHeight() / 2 + offsetY);
        if (skeleton.equals("npc5")) {
            headBone = animation.getSkeleton().findBone("bone3");
        }
    }

    public SpineActor getAnimation() {
        return animation;
    }

    public String getDialogText() {
        return dialogText;
    }

    public int getDialogIndex() {
        return dialogIndex;
    }

    public String getDialogBuffer() {
        return dialogBuffer;
    }

    public String getNpcId() {
        return npcId;
    }

    public boolean hasDialog() {
        // The same check update uses before raising SPEAK_EVENT.
        return !getDialogText().isEmpty() || !getDialogBuffer().isEmpty();
    }

    public boolean isFlippable() {
        return canFlip;
    }

    @Override
    public boolean canTakeHit(GameActor other) {
        if (other instanceof BaseEnemy) {
            return false;
        }
        return super.canTakeHit(other);
    }

    public boolean isInteractable() {
        return interactable;
    }

    protected void onOutOfRange() {

    }

    public void updateProximity(float x, float y) {
        float deltaX = x - getX();
        float deltaY = y - getY();
        // In range means within detectRange (230 unless set) horizontally and 200 vertically of
        // the centre. Both events repeat on every call, not just when the NPC enters or leaves range.
        if (Math.abs(deltaX) < detectRange && Math.abs(deltaY) < 200.0f) {
            onInRange();
            // onInRange runs on every in-range call, but approach is raised only after resetToIdle
            // and while not interacting.
            if (hasBeenApproached && !isInteracting) {
                fireEvent(APPROACH_EVENT);
            }
        } else {
            onOutOfRange();
            fireEvent(LEAVE_EVENT);
        }
    }

    protected void onInRange() {

    }

    public void onCollidedWith(CharacterActor other) {

    }

    @Override
    public int attackWithType(GameActor other, float power, float angle, float knockX, int pose) {
        // Ignores power, angle and knockback: any attack forces the attacked state and returns 0.
        setState(attackedState, true);
        return 0;
    }

    public void setFlippable(boolean flippable) {
        canFlip = flippable;
    }

    /** The horizontal reach of updateProximity; 0 leaves the NPC always out of range. */
    public void setInteractRange(float range) {
        detectRange = range;
    }

    public void setSpeakInterval(float interval) {
        // Sets only the wait until the next check; later checks still repeat every 0.5 s.
        speakTimer = interval;
    }

    public void setDialogText(String text) {
        dialogText = text;
        dialogIndex = 0;
    }

    public void setDialogIndex(int index) {
        dialogIndex = index;
    }

    public void setInteractable(boolean interactable) {
        this.interactable = interactable;
    }

    /**
     * Needs animation to be set. The attacked and dizzy listeners are installed only when the
     * skeleton has those animations; otherwise those states keep whatever listener they already
     * had.
     */
    protected void setupStates() {
        idleState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int state) {
                animation.setAnimation("idle", true, 1.0f);
            }
        });
        runState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int state) {
                if (animation.hasAnimation("run")) {
                    animation.setAnimation("run", true, 1.0f);
                }
            }
        });
        if (animation.hasAnimation("attacked_npc")) {
            attackedState.setEnterListener(new AnimState.EnterListener() {
                @Override
                public void onEnter(int state) {
                    animation.setAnimationWithListener("attacked_npc", false, 1.0f, new SpineActor.CompleteListener() {
                        @Override
                        public void onComplete() {
                            // When the reaction animation ends, the NPC is forced back to idle,
                            // which restarts the looping idle animation.
                            setState(idleState, true);
                        }
                    });
                }
            });
        }
        if (animation.hasAnimation("dizzy")) {
            dizzyState.setEnterListener(new AnimState.EnterListener() {
                @Override
                public void onEnter(int state) {
                    animation.setAnimation("dizzy", true, 1.0f);
                }
            });
        }
    }
}
