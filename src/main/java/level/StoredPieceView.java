package level;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.collision.GameActor;
import app.decor.SceneElement;
import app.events.IdGenerator;

/**
 * A decoration piece kept in the chest: a small copy of the piece of the given type. Tapping it
 * fires ACTION_PLACE, and the room places the piece.
 */
public class StoredPieceView extends GameActor {
    public static final int ACTION_PLACE = IdGenerator.nextId();

    public StoredPieceView(int type) {
        SceneElement piece = SceneElement.createByType(type);
        if (piece != null) {
            piece.setScale(0.5f);
            piece.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
            addActor(piece);
            setBodySize(piece.getWidth() / 2, piece.getHeight() / 2);
            setSize(piece.getWidth() / 2, piece.getHeight() / 2);
        }
        setGravityScale(0);
        setCollidable(false);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                fireEvent(ACTION_PLACE);
            }
        });
    }
}
