/*
 * A full-size dialog for placing a stored photo inside a picture frame. The photo, loaded from the
 * frame's file in the local .frame_pic folder, can be dragged, zoomed with a vertical slider and
 * turned in 90-degree steps. Frame and photo are shown at twice their stored size, and the
 * getNormalized getters divide that factor out so callers get frame units. OK, Cancel and Delete
 * report indices 1, 2 and 3 through notifyIndex; Delete first removes the file. The photo texture
 * is owned here and disposed when the dialog leaves its parent.
 */
package app.decor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.screen.ImageFactory;
import app.widgets.FlagButton;
import game.level.ColorPanel;

public class PictureFrameDialog extends NotifyingGroup {
    /**
     * Display magnification applied to the frame size, the photo scale and the stored offsets;
     * every normalized getter divides it out.
     */
    private float scale = 2.0f;
    private Texture texture;
    private Image photo;
    private Image frame;
    private float offsetX;
    private float offsetY;

    private Actor dragArea;

    public PictureFrameDialog(float width, float height, PictureFrame frame, float frameWidth, float frameHeight) {
        setSize(width, height);

        Actor container = new ColorPanel(width, height, 1);
        container.setColor(Color.BLACK);
        addActor(container);

        final FileHandle file = Gdx.files.local(".frame_pic/" + frame.getFileName());

        // This local shadows the field; both refer to the same texture, which setParent later
        // disposes.
        Texture texture = new Texture(file);
        this.texture = texture;

        photo = new Image(texture);
        addActor(photo);

        // The nine-patch keeps 4-pixel borders fixed while the frame stretches to the requested
        // size.
        this.frame = new Image(new NinePatch(Atlases.guiAtlas.findRegion("frame"), 4, 4, 4, 4));
        this.frame.setSize(frameWidth * scale, frameHeight * scale);
        addActor(this.frame);

        // The frame must be centred before applyPhotoState runs, because that method positions the
        // photo relative to the frame's x and y.
        this.frame.setX(getWidth()/2, Align.center);
        this.frame.setY(getHeight()/2, Align.center);

        applyPhotoState(photo, frame);

        offsetX = photo.getX() - this.frame.getX();
        offsetY = photo.getY() - this.frame.getY();

        // An invisible actor covering the whole dialog. It is added after photo and frame so it
        // sits above them and receives drag touches. Buttons and slider are added later, so they
        // sit above it.
        dragArea = new Actor();
        dragArea.setSize(getWidth(), getHeight() );
        addActor(dragArea);

        addZoomSlider();

        Actor ok = ButtonFactory.createPrimaryButton("OK");
        addActor(ok);
        ok.setX(getWidth()-20, Align.right);
        ok.setY(getHeight()-20, Align.top);

        ok.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyIndex(1);
            }
        });

        Actor cancel = ButtonFactory.createSecondaryButton("Cancel");
        addActor(cancel);
        cancel.setY(ok.getY());
        // Right-aligned 10 units left of OK's left edge, on the same row.
        cancel.setX(ok.getX() - 10, Align.right);

        cancel.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyIndex(2);
            }
        });

        Actor delete = ButtonFactory.createTertiaryButton("Delete");
        addActor(delete);
        delete.setY(ok.getY());
        delete.setX(20);

        delete.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The file is deleted before listeners hear index 3. The texture already loaded
                // from it stays until setParent disposes it.
                file.delete();
                notifyIndex(3);
            }
        });




        Actor rotate = new FlagButton(ImageFactory.atlasImage(Atlases.guiAtlas, "rotate"));
        addActor(rotate);
        rotate.setX(ok.getX());
        rotate.setY(ok.getY() - 20, Align.top);
        rotate.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                    // Rotate by 90 degrees around the photo's centre
                    Vector2 offset = new Vector2(
                        - photo.getWidth() / 2 * photo.getScaleX(),
                            - photo.getHeight() / 2 *photo.getScaleX());
                    // The photo rotates about its x,y corner, so offset is the vector from the
                    // centre to that corner under the current rotation. Subtracting it from x,y
                    // gives the centre. scaleX serves for both axes because the scale is always
                    // set uniformly here.
                    offset.rotateDeg(photo.getRotation());
                    Vector2 realOrigin = new Vector2(photo.getX(), photo.getY()).sub(offset);

                    photo.rotateBy(90);

                    // Adding the offset, turned by the same 90 degrees, to the centre gives the
                    // new corner and keeps the centre fixed. Example: an unrotated 100x80 photo at
                    // scale 1 has offset (-50,-40), which becomes (40,-50). The corner therefore
                    // moves 90 right and 10 down.
                    offset.rotateDeg(90);
                    realOrigin.add(offset);
                    photo.setPosition(realOrigin.x, realOrigin.y);
            }
        });


        dragArea.addListener(new ClickListener(){
            private float startTouchX, startTouchY;
            private float startPhotoX, startPhotoY;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Start values are captured on each press, so a drag moves the photo by total
                // finger travel rather than summed steps. dragArea never moves, so its local
                // coordinates give stable deltas.
                startTouchX = x;
                startTouchY = y;

                startPhotoX = photo.getX();
                startPhotoY = photo.getY();
                return super.touchDown(event, x, y, pointer, button);

            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {

                float deltaX = x - startTouchX;
                float deltaY = y - startTouchY;

                photo.setX(startPhotoX + deltaX);
                photo.setY(startPhotoY + deltaY);

                // Keeps the photo's position relative to the frame current after each drag step.
                offsetX = photo.getX() - PictureFrameDialog.this.frame.getX();
                offsetY = photo.getY() - PictureFrameDialog.this.frame.getY();

                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Builds the zoom control: a rotated line as the track, a knob, and an invisible hit rectangle
     * spanning the track whose touches move the knob and rescale the photo.
     */
    private void addZoomSlider() {
        Actor line = ImageFactory.image("images/line.png");
        line.setRotation(90);
        addActor(line);

        line.setX(getWidth() - 50);
        line.setY(getHeight()/2-line.getWidth()/2 - 20);

        final Image slider = ImageFactory.image("images/slider.png");
        slider.setOrigin(Align.center);
        slider.setRotation(90);
        addActor(slider);

        slider.setX(line.getX() - slider.getWidth()/2);
        // The knob starts at the middle of the track; baseY records that spot, which maps to scale
        // 1.
        slider.setY(line.getY() + line.getWidth()/2, Align.center);

        final float baseY = slider.getY();

        final Actor hitRect = new Actor();
        hitRect.setWidth(slider.getWidth());
        // The line is turned 90 degrees, so its width serves as the track's vertical length.
        hitRect.setHeight(line.getWidth());
        addActor(hitRect);

        hitRect.setX(slider.getX());
        hitRect.setY(line.getY());

        hitRect.addListener(new ClickListener(){
            private void moveSlider(float y){
                // y is local to hitRect, so this puts the knob's centre under the finger before
                // clamping.
                slider.setY(hitRect.getY() + y, Align.center);
                float max = 175;
                // Clamps the knob to 175 units either side of baseY.
                if(slider.getY() - baseY > max){
                    slider.setY(baseY + max);
                }
                if(slider.getY() < baseY - max){
                    slider.setY(baseY - max);
                }

                // Maps knob travel to scale: 130 up gives 2, 65 up gives 1.5 and the middle gives
                // 1. At -175 the formula gives about -0.35, so the result is floored at 0.1.
                float newScale = (slider.getY() - baseY)/130 + 1;
                if(newScale < 0.1){
                    newScale = 0.1f;
                }

                // Rescale while keeping the photo's centre in place
                Vector2 offset = new Vector2(
                    - photo.getWidth() / 2 * photo.getScaleX(),
                        - photo.getHeight() / 2 *photo.getScaleX());
                offset.rotateDeg(photo.getRotation());
                Vector2 realOrigin = new Vector2(photo.getX(), photo.getY()).sub(offset);

                // The slider value replaces the photo scale outright, so getNormalizedScale then
                // reports half of it.
                photo.setScale(newScale);

                Vector2 newOffset = new Vector2(
                        - photo.getWidth() / 2 * photo.getScaleX(),
                         - photo.getHeight() / 2 * photo.getScaleX());
                newOffset.rotateDeg(photo.getRotation());

                // newOffset.sub changes newOffset in place, hence the copy. realOrigin plus offset
                // is the old x,y again, so the photo lands at centre plus the new offset. Example:
                // an unrotated 100x80 photo going from scale 1 to 2 shifts by (-50,-40).
                Vector2 offsetDiff = new Vector2(newOffset.sub(offset));
                realOrigin.add(offset);

                photo.setPosition(realOrigin.x + offsetDiff.x, realOrigin.y + offsetDiff.y);
            }
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A tap on the track jumps the knob there, just as a drag does.
                moveSlider(y);
                return super.touchDown(event, x, y, pointer, button);

            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                moveSlider(y);
                super.touchDragged(event, x, y, pointer);
            }
        });
    }

    private void applyPhotoState(Image photo,  PictureFrame frame) {
        // The stored scale and offsets are in frame units, so each is multiplied by the display
        // factor; the offsets are measured from the frame's corner.
        photo.setScale(frame.getPictureScale() * scale);
        photo.setRotation(frame.getPictureRotation());
        photo.setX( this.frame.getX() + frame.getOffsetX() * scale);
        photo.setY( this.frame.getY() + frame.getOffsetY() * scale);
    }

    @Override
    public float getRotation(){
        return photo.getRotation();
    }

    public float getNormalizedX() {
        // Example: a photo 30 units right of the frame at display scale 2 gives 15.
        return (photo.getX() - frame.getX()) / scale;
    }

    public float getNormalizedY() {
        return (photo.getY() - frame.getY()) / scale;
    }

    public float getNormalizedScale() {
        return photo.getScaleX() / scale;
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if (parent == null && texture != null) {
            texture.dispose();
            texture = null;
        }
    }
}
