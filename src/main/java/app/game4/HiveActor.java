/*
 * A hive that hangs in place with no gravity and no collisions until startFalling makes it dynamic
 * and collidable. Its first contact hides the hive image, fires breakEvent and turns collisions
 * off again. The bees and the four fragment actors built in the constructor are only exposed
 * through getters; nothing here adds them to a stage.
 */
package app.game4;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.screen.ImageFactory;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import game.level.Bee;

public class HiveActor extends GameActor {

    public final static int breakEvent = IdGenerator.nextId();
    private final Array<Bee> pieces = new Array<>();
    private final Array<GameActor> fragments = new Array<>();
    private Image hiveImage;

    public HiveActor(int numBees) {
        setCollidable(false);
        setGravityScale(0f);
        hiveImage = ImageFactory.atlasImage(Atlases.levelAtlas, "hive");
        addActor(hiveImage);
        hiveImage.setX(-hiveImage.getWidth() / 2f);
        hiveImage.setY(-hiveImage.getHeight() / 2f);
        // The origin sits at the top centre, so rotation or scaling pivots where the hive hangs.
        hiveImage.setOrigin(hiveImage.getWidth() / 2f, hiveImage.getHeight());
        // Counts numBees down to zero; zero or a negative count creates no bees.
        while (numBees-- > 0) {
            pieces.add(new Bee());
        }
        // Fragments use atlas regions hive_d0 to hive_d3. Each one is centred on its own dynamic
        // actor with a restitution of 0.4.
        for (int i = 0; i <= 3; i++) {
            String name = "hive_d" + i;
            Image img = ImageFactory.atlasImage(Atlases.levelAtlas, name);
            GameActor pieceActor = new GameActor();
            pieceActor.setStatic(false);
            pieceActor.setRestitution(0.4f);
            pieceActor.addActor(img);
            img.setX(-img.getWidth() / 2f);
            img.setY(-img.getHeight() / 2f);
            fragments.add(pieceActor);
        }
    }

    public void addPiece(Bee piece) {
        pieces.add(piece);
    }

    public Array<Bee> getPieces() {
        return pieces;
    }

    public Array<GameActor> getFragments() {
        return fragments;
    }

    public void startFalling() {
        setStatic(false);
        setGravityScale(1f);
        setCollidable(true);
        SoundManager.getInstance().play("hive_fall");
    }

    @Override
    public void onCollision(Array contactList) {
        hiveImage.setVisible(false);
        fireEvent(breakEvent);
        // Turning collisions off right after the first contact makes the break happen once per
        // fall.
        setCollidable(false);
        SoundManager.getInstance().play("hive_break");
    }
}
