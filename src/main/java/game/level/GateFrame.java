/*
 * Draws an animated gate as two nine-patch poles, a top piece and a shadow, and lays them out
 * again on every height change. While closing, it fires a blink event every 0.4 seconds. While
 * opening, it fires one each frame once the height is under 24. Below 24 the whole gate is hidden.
 */
package game.level;

import app.game4.Atlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import app.events.IdGenerator;

public class GateFrame extends AnimatedGate {
	public static final int ANIM_BLINK=IdGenerator.nextId();
	/**
	 * Starts at 0, so the first closing frame drops it below zero and blinks at once.
	 */
	private float openTimer;
	private int index2;
	private Image shadow;
	private Image leftPole,rightPole,top;
	public GateFrame(int index2,int index,float height) {
		super(index, height);
		this.index2=index2;
		shadow = ImageFactory.atlasImage(Atlases.levelAtlas, "gate_shadow");
		shadow.setX(-shadow.getWidth()/2);
		addActor(shadow);
		
		// The one-pixel nine-patch borders let the pole stretch to any height.
		leftPole=new Image(new NinePatch(Atlases.levelAtlas.findRegion("gate_pole"),1,1,1,1));
		leftPole.setX(-5-leftPole.getWidth());
		addActor(leftPole);
		
		rightPole=new Image(new NinePatch(Atlases.levelAtlas.findRegion("gate_pole"),1,1,1,1));
		rightPole.setX(5);
		addActor(rightPole);
		
		top = ImageFactory.atlasImage(Atlases.levelAtlas, "gate_top");
		addActor(top);
		top.setX(-top.getWidth()/2);
	}
	@Override
	public void update(float delta) {
		super.update(delta);
		if(closing) {
			openTimer-=delta;
			if(openTimer<0) {
				openTimer=0.4f;
				fireEvent(ANIM_BLINK);
			}
		}
		else if(opening) {
			if(getHeight()<24) {
				fireEvent(ANIM_BLINK);
			}
		}
	}
	public int getIndex2() {
		return index2;
	}
	@Override
	public void setHeight(float h) {
		super.setHeight(h);
		float ch=getHeight();
		if(ch<24) {
			setVisible(false);
		}
		else {
			setVisible(true);
		}
		// Poles start 4 below the bottom and end at the top piece's lower edge. For example,
		// height 100 with a top 20 high gives poles 84 high, running from -54 up to 30.
		float l=ch-top.getHeight()+4;
		leftPole.setHeight(l);
		rightPole.setHeight(leftPole.getHeight());
		
		leftPole.setY(-getHeight()/2-4);
		rightPole.setY(leftPole.getY());
		
		shadow.setY(-getHeight()/2-8);
		top.setY(ch/2-top.getHeight());
	}
}
