/*
 * Drops stone blocks one at a time. start() is ignored until reset() is called. It begins a
 * sequence that restores the next block every 0.6 s, records it as the last block and fires
 * activateEvent, until every block has been used. A restored block stays unmovable for 0.2 s and
 * then falls. On landing it shows its broken image, freezes, stops colliding and fires dropEvent.
 * reset() destroys every block and replaces it with a new one. The blockCount argument is only
 * stored and returned.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.game4.SoundManager;
import app.screen.ImageFactory;

public class StoneTrap extends GameActor {

    public static final int activateEvent = IdGenerator.nextId();

    private boolean started;

    private float delayTimer;
    private boolean running;
    private int index;
    private GameActor lastBlock;

    private Array blocks = new Array();
    private int blockCount;

    public StoneTrap(int blockCount, int stoneCount) {
        setBodySize(64f, 64f);
        // At least one block is always created, so blocks.get(index) in update always has a block
        // to return.
        if(stoneCount < 1){
            stoneCount = 1;
        }
        this.blockCount = blockCount;

        setCollidable(false);
        setMovable(false);
        setGravityScale(0);

        for(int i = 0; i < stoneCount; i++){
            blocks.add(new StoneBlock());
        }
    }

    @Override
    public void update(float delta) {
        // The timer only counts while running. delayTimer starts at 0, so the first block is
        // released on the first update after start() and then one every 0.6 s. With three stones
        // that is at about 0, 0.6 and 1.2 s, after which index reaches the size and running stops.
        if(running && (delayTimer -= delta) < 0){
            delayTimer = 0.6f;

            StoneBlock block = (StoneBlock) blocks.get(index);
            block.restore();
            lastBlock = block;

            fireEvent(activateEvent);

            index++;

            if(index == blocks.size){
                running = false;
            }
        }

    }

    public void start() {
        if(started){
            return;
        }
        started = true;

        index = 0;
        running = true;
    }

    public GameActor getLastBlock() {
        return lastBlock;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public void reset(){
        started = false;
        delayTimer = 0;
        running = false;

        index = 0;
        // Old blocks are destroyed, not reused; the new ones start with the intact image showing.
        for(Object obj : blocks){
            ((StoneBlock) obj).destroy();
        }
        int size = blocks.size;
        blocks.clear();

        for(int i = 0; i < size; i++){
            StoneBlock block = new StoneBlock();
            blocks.add(block);
        }
    }

    public static class StoneBlock extends GameActor {

        public static final int dropEvent = IdGenerator.nextId();
        public static final int breakEvent = IdGenerator.nextId();

        private Image intactImage;
        private Image brokenImage;

        private GameActor attachedActor;

        private float timer;

        private final Array pieces = new Array();

        public StoneBlock() {
            setBodySize(62f, 64f);

            intactImage = ImageFactory.atlasImage(Atlases.levelAtlas, "br_a" + 2);
            brokenImage = ImageFactory.atlasImage(Atlases.levelAtlas, "br_a" + 4);

            // Six debris pieces, br_a_d0 through br_a_d5, are built up front and handed out
            // through getPieces; this class never places them.
            for(int i = 0; i <= 5; i++){
                GameActor piece = new GameActor();
                piece.setCollidable(false);
                Image image = ImageFactory.atlasImage(Atlases.levelAtlas, "br_a_d" + i);
                piece.addActor(image);
                piece.setTransform(true);
                piece.setBodySize(20, 20);
                image.setX(-image.getWidth() / 2f);
                image.setY(-image.getHeight() / 2f);
                piece.setRestitution(0.3f);

                pieces.add(piece);
            }

            addActor(intactImage);
            intactImage.setPosition(-intactImage.getWidth() / 2f, -intactImage.getHeight() / 2f);

            addActor(brokenImage);
            brokenImage.setPosition(-brokenImage.getWidth() / 2f, -brokenImage.getHeight() / 2f);
            brokenImage.setVisible(false);
        }

        @Override
        public void update(float delta) {
            // The timer only counts down while positive, so setMovable(true) runs once, 0.2 s
            // after restore().
            if(timer > 0 && (timer -= delta) < 0){
                setMovable(true);
            }
        }

        public void breakBlock(){
            destroy();

            fireEvent(breakEvent);

            if(isOnScreen()){
                SoundManager.getInstance().play("stone_break");
            }
        }

        public void restore() {
            brokenImage.setVisible(false);
            intactImage.setVisible(true);
            timer = 0.2f;
            setMovable(false);
            setCollidable(true);
            setGravityScale(1f);
            setVelocity(0f, 0f);
        }

        public Array getPieces() {
            return pieces;
        }

        public void attach(GameActor actor){
            attachedActor = actor;
        }

        @Override
        public void onLanded(Array hazards) {
            brokenImage.setVisible(true);
            intactImage.setVisible(false);
            setMovable(false);
            setCollidable(false);
            setGravityScale(0);

            fireEvent(dropEvent);

            if(isOnScreen()){
                SoundManager.getInstance().play("stone_drop");
            }
        }

        @Override
        public void recycle() {
            // Destroys the actor given to attach() and clears the link, so that actor is destroyed
            // only once.
            super.recycle();
            if(attachedActor != null){
                attachedActor.destroy();
                attachedActor = null;
            }
        }
    }
}
