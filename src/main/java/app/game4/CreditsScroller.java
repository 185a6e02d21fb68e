/*
 * Shows auto-scrolling credits that the user can also drag. Text comes from credits.txt when
 * present, else from a built-in default. Each line "title,names" becomes a section group, and
 * names are split on "<>"; a logo group is appended last. act moves scrollY up 50 units per second
 * unless a drag is in progress, and stacks the groups downward from scrollY. Once the logo has
 * passed the top, scrollY wraps to -100. The groups are placed inside a clipping group once the
 * scroller joins a stage.
 */
package app.game4;

import app.events.ClipGroup;
import app.screen.ImageFactory;
import app.screen.UiUtils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class CreditsScroller extends Group {

    private final Array<Group> sections = new Array();
    private float scrollY;
    private boolean dragging;

    public CreditsScroller(final float f, final float f2) {
        setSize(f, f2);
        final FileHandle file = AssetFiles.resolveFile("credits.txt");
        // Every line needs a comma, or split[1] throws. Text after a second comma is dropped. A
        // trailing newline is harmless because split drops trailing empty strings.
        for (String str : (file.exists() ? file.readString()
                : "Programming,Sam Carter<>Robin Lee<>Jamie Reed\nGraphics,Taylor Brooks\nSound FX & Music,Casey Holt\nLevel Design,Casey Holt\nMain Character Voice,Morgan Blake<>Drew Palmer\nUltramin,Jordan Vale\n")
                .split("\n")) {
            String[] split = str.split(",");
            addSection(split[0], split[1]);
        }
        // The 100 high logo group goes last, so it scrolls in after all the sections.
        Group group = new Group();
        group.setTransform(false);
        group.setSize(getWidth(), 100.0f);
        Actor logo = ImageFactory.image("images/logo2.png");
        group.addActor(logo);
        // Alignment 1 is libGDX's Align.center, so the logo is centred horizontally.
        logo.setX(group.getWidth() / 2.0f, 1);
        sections.add(group);
        this.scrollY = 0.0f;
        addListener(new ClickListener() {
            // Holds the previous pointer y, so each drag step adds only the movement since the
            // last event.
            private float lastY;

            public boolean touchDown(InputEvent inputEvent, float f, float f2, int i, int i2) {
                CreditsScroller.this.dragging = true;
                this.lastY = f2;
                return super.touchDown(inputEvent, f, f2, i, i2);
            }

            public void touchDragged(InputEvent inputEvent, float f, float f2, int i) {
                float f3 = f2 - this.lastY;
                this.lastY = f2;
                CreditsScroller.this.scrollY += f3;
                // Dragging cannot push scrollY below zero. Only the wrap in act sets it negative.
                if (CreditsScroller.this.scrollY < 0.0f) {
                    CreditsScroller.this.scrollY = 0.0f;
                }
                super.touchDragged(inputEvent, f, f2, i);
            }

            public void touchUp(InputEvent inputEvent, float f, float f2, int i, int i2) {
                CreditsScroller.this.dragging = false;
                super.touchUp(inputEvent, f, f2, i, i2);
            }
        });
    }

    private void addSection(String str, String str2) {
        Group group = new Group();
        group.setTransform(false);
        String[] split = str2.split("<>");
        // Section height is 60 plus 20 per name, so three names give 120.
        group.setSize(getWidth(), (float) (60 + (split.length * 20)));
        Actor createLabel = UiUtils.createLabel(str, Fonts.bodyFont, new Color(204819711));
        group.addActor(createLabel);
        createLabel.setX(group.getWidth() / 2.0f, 1);
        // The title sits at the top of the section, and each name is placed directly below the
        // previous one by its own height.
        createLabel.setY(group.getHeight() - createLabel.getHeight());
        float y = createLabel.getY();
        for (String createLabel2 : split) {
            Actor createLabel3 = UiUtils.createLabel(createLabel2, Fonts.buttonFont, new Color(842150655));
            createLabel3.setX(group.getWidth() / 2.0f, 1);
            createLabel3.setY(y - createLabel3.getHeight());
            group.addActor(createLabel3);
            y -= createLabel3.getHeight();
        }
        sections.add(group);
    }

    public void act(float f) {
        super.act(f);
        if (!this.dragging) {
            this.scrollY += 50.0f * f;
        }
        float f2 = this.scrollY;
        float f3 = 0.0f;
        // Each group's top edge is the running position. The first group's top is at scrollY, and
        // f3 ends as the logo's bottom y because the logo is always the last group.
        Iterator it = sections.iterator();
        while (it.hasNext()) {
            Group group = (Group) it.next();
            group.setY(f2 - group.getHeight());
            f2 -= group.getHeight();
            f3 = group.getY();
        }
        // When the logo's bottom rises above the visible height, scrolling restarts with the first
        // section's top 100 below the bottom edge.
        if (f3 > getHeight()) {
            this.scrollY = -100.0f;
        }
    }

    public void draw(Batch batch, float f) {
        super.draw(batch, f);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // The sections become children only here, inside a ClipGroup sized to the scroller and
        // using the stage camera.
        if (stage != null) {
            Group clippedGroup = new ClipGroup(stage.getCamera(), getWidth(), getHeight());
            addActor(clippedGroup);
            Iterator it = sections.iterator();
            while (it.hasNext()) {
                clippedGroup.addActor((Actor) it.next());
            }
        }
    }
}
