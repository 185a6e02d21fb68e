/*
 * Displays a picture inside a landscape or portrait frame, loading it from the local .frame_pic
 * folder and clipping it to the frame minus its padding. The file name, scale, rotation and
 * offsets come from parseConfig or the setters, are applied by refresh, and are written back by
 * toString. In edit mode an Edit button fires EDIT_EVENT. onPicked swaps the file on the render
 * thread and then fires CHANGE_EVENT. The frame holds one texture at a time and frees it when the
 * picture is replaced or the frame is disposed.
 */
package app.decor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.events.ClipGroup;
import app.events.IdGenerator;
import app.game4.ButtonFactory;
import app.screen.ImageFactory;

public class PictureFrame extends SceneElement implements Disposable, PickListener
{
    public final static int EDIT_EVENT = IdGenerator.nextId();

    public final static int CHANGE_EVENT = IdGenerator.nextId();

    /**
     * Width of the border on each side; the picture area is the frame size minus twice this.
     */
    private float padding = 12;

    private Texture texture;

    private boolean landscape;

    private Button editButton;

    /**
     * Name inside the .frame_pic folder; empty means no picture.
     */
    private String fileName = "";

    private float rotation;

    private float scale = 1;

    private ClipGroup picture;

    /**
     * Position of the image inside the clip group, measured from the group origin at the inner
     * area's bottom-left corner.
     */
    private float offsetX = 0;

    private float offsetY = 0;

    /**
     * Set by onPicked when the frame had no picture, so the first picture is centred at scale 1
     * with no rotation; later pictures keep the current layout.
     */
    private boolean needsCentering;

    public PictureFrame(boolean landscape)
    {
        depth = 0;
        this.landscape = landscape;

        Actor img;
        if (landscape) {
            img = ImageFactory.image("images/frame_landscape.png");
            this.setSize(img.getWidth(), img.getHeight());
        }
        else {
            img = ImageFactory.image("images/frame_portrait.png");
            this.setSize(img.getWidth(), img.getHeight());
        }

        this.addActor(img);
        img.setX(-img.getWidth()/2);
        img.setY(-img.getHeight()/2);

        editButton = ButtonFactory.createTextButton("Edit");
        this.addActor(editButton);
        editButton.setX(-editButton.getWidth()/2);
        // The button sits 2 units above the frame's top edge.
        editButton.setY(getHeight()/2 + 2);
        editButton.setVisible(false);
        editButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                fireEvent(EDIT_EVENT);
            }
        });
    }

    /**
     * Builds a new clip group of the inner size, puts the image in it with the stored transform
     * and adds it to the frame; refresh removes any previous group first. Centring example: a 200
     * by 150 frame with padding 12 gives a 176 by 126 area, and a 100 by 80 image gets offsets 38
     * and 23.
     */
    private void layoutPicture(Image img)
    {
        float w = this.getWidth() - padding * 2;
        float h = this.getHeight() - padding * 2;

        if (needsCentering) {
            needsCentering = false;

            offsetX = w/2 - img.getWidth()/2;
            offsetY = h/2 - img.getHeight()/2;
            rotation = 0;
            scale = 1;
        }
        img.setScale(scale);
        img.setRotation(rotation);
        img.setX(offsetX);
        img.setY(offsetY);

        picture = new ClipGroup(getWorld().getCamera(), w, h);
        picture.addActor(img);
        picture.setX(-this.getWidth()/2 + padding);
        picture.setY(-this.getHeight()/2 + padding);
        addActor(picture);

        img.setTouchable(Touchable.disabled);
        picture.setTouchable(Touchable.disabled);
    }

    @Override
    public int getType()
    {
        if (landscape) {
            return 2;
        }
        else {
            return 3;
        }
    }

    @Override
    public void parseConfig(String config)
    {
        super.parseConfig(config);

        String[] p = config.split(",");
        fileName = stringParam(p, "file");
        scale = floatParam(p, "scale");
        // A missing scale entry reads as 0, which would shrink the picture to nothing, so it
        // becomes 1.
        if (scale == 0) {
            scale = 1;
        }
        rotation = floatParam(p, "rotation");
        offsetX = floatParam(p, "offsetX");
        offsetY = floatParam(p, "offsetY");
    }

    @Override
    public void setEditMode(boolean editMode)
    {
        super.setEditMode(editMode);
        editButton.setVisible(editMode);
    }

    @Override
    public void onAdded()
    {
        super.onAdded();

        refresh();
    }

    public float getInnerHeight()
    {
        return getHeight() - padding * 2;
    }

    public float getInnerWidth()
    {
        return getWidth() - padding * 2;
    }

    public float getOffsetX()
    {
        return offsetX;
    }

    public float getOffsetY()
    {
        return offsetY;
    }

    public String getFileName()
    {
        return fileName;
    }

    public float getPictureRotation()
    {
        return rotation;
    }

    public float getPictureScale()
    {
        return scale;
    }

    /**
     * Rebuilds the picture from fileName, freeing the old clip group and texture first. A file
     * that fails to load as a texture is deleted. A missing file clears fileName, so later saves
     * drop the name.
     */
    public void refresh()
    {
        Gdx.app.log("FramePic", "refresh pic = " + fileName);

        if (picture != null) {
            picture.remove();
            picture = null;
        }
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        if (fileName != null && fileName.isEmpty() == false) {
            FileHandle file = Gdx.files.local(".frame_pic/" + fileName);
            if (file.exists()) {

                try {
                    texture = new Texture(file);
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    Image img = new Image(texture);
                    if (file.exists()) {
                        layoutPicture(img);
                    }
                }
                catch (GdxRuntimeException e) {
                    file.delete();
                }
            }
            else {
                fileName = "";
            }
        }
    }

    /**
     * Posted to the render thread, which libGDX needs for texture creation. An empty name changes
     * nothing but still fires CHANGE_EVENT; otherwise the current picture's file is deleted before
     * the new name is taken and loaded.
     */
    @Override
    public void onPicked(final String name)
    {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run()
            {
                Gdx.app.log("FramePic", "changed");

                if (name.isEmpty() == false) {
                    FileHandle file = Gdx.files.local(".frame_pic/" + fileName);
                    if (file.exists()) {
                        file.delete();
                    }

                    if (fileName.isEmpty()) {
                        needsCentering = true;
                    }
                    else {
                        needsCentering = false;
                    }

                    fileName = name;
                    refresh();
                }

                fireEvent(CHANGE_EVENT);
            }
        });
    }

    public void setOffsetX(float x)
    {
        offsetX = x;
    }

    public void setOffsetY(float y)
    {
        offsetY = y;
    }

    public void setFileName(String value)
    {
        fileName = value;
    }

    public void setPictureRotation(float a)
    {
        rotation = a;
    }

    public void setPictureScale(float s)
    {
        scale = s;
    }

    @Override
    public void dispose()
    {
        if (texture != null) {
            texture.dispose();
        }
    }

    /**
     * Keeps the clip in step with the frame's position; skipped while no picture is shown.
     */
    @Override
    protected void positionChanged()
    {
        super.positionChanged();

        if (picture != null) {
            picture.updateClip();
        }
    }

    /**
     * Appends the picture fields to the base entries in the name=value form that parseConfig reads
     * back.
     */
    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder(super.toString());
        String del = ",";

        buf.append(del + "file=" + fileName);
        buf.append(del + "scale=" + scale);
        buf.append(del + "rotation=" + rotation);
        buf.append(del + "offsetX=" + offsetX);
        buf.append(del + "offsetY=" + offsetY);


        return buf.toString();
    }
}
