/*
 * A horizontal bar with an icon that shows a BaseEnemy's remaining stamina: refreshFromOwner reads
 * the owner's stamina ratio, and setValue scales a yellow fill inside a rail to match. The bar
 * takes no touch input.
 */
package game.level;

import app.game4.Atlases;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import game.enemy.BaseEnemy;

public class HealthBar2 extends Group {
    private float value;
    private BaseEnemy owner;
    private final float maxWidth;
    private Image fillImage;

    public HealthBar2(Image icon, BaseEnemy owner){
        this.owner=owner;

        setTransform(false);
        setSize(315,50);

        addActor(icon);
        icon.setY(getHeight()-icon.getHeight());

        Image rail= new Image(new NinePatch(Atlases.guiAtlas.findRegion("live_track"), 4, 4, 4, 4));
        rail.setSize(270,14);
        addActor(rail);

        // The rail sits at the right end, at x = 315 - 270 = 45 and y = 10, and the icon's right
        // edge is placed 10 to its left, at 35.
        rail.setX(getWidth()-rail.getWidth());
        rail.setY(10);

        icon.setX(rail.getX()-10,Align.right);

        // maxWidth is 266, which leaves a 2 px inset on each side, matching the fill's offset of 2
        // from the rail.
        maxWidth=rail.getWidth()-4;


        fillImage=new Image(new NinePatch(Atlases.guiAtlas.findRegion("live_bar_yellow"), 3, 3, 3, 3));
        fillImage.setSize(50,10);
        addActor(fillImage);

        fillImage.setPosition(rail.getX()+2, rail.getY()+2);

        setValue(1);

        setTouchable(Touchable.disabled);
    }


    public BaseEnemy getOwner() {
        return owner;
    }
    public void setValue(float v){
        if (v<0) v=0;
        value=v;

        float w=value*maxWidth;
        fillImage.setWidth(w);
        // Negative values are clamped to 0, and a width under 4 px hides the fill; for example,
        // 0.01 gives 2.66 px, so the fill is hidden.
        if (w<4) fillImage.setVisible(false);
        else fillImage.setVisible(true);
    }

    public void refreshFromOwner(){
        setValue(owner.getStaminaRatio());
    }
}
