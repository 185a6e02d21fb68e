/*
 * Base for village levels: it finds the villager from the npc5 scene file and builds a finish
 * sensor from the vill7_finish map rectangle. Touching the sensor disables it, closes the action
 * menu and runs checkFinish. That may advance a saved progress value, and one second later it
 * posts result 0.
 */
package game.scene;

import app.collision.GameActor;
import app.game4.Inventory;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.ralronix.poconghunter3.GamePrefs;

import game.enemy.Npc;
import game.level.LevelScreen;

public abstract class VillageScene extends LevelScreen {
	protected Npc villager;
	private GameActor finishSensor;
	public VillageScene(String config, Config level) {
		super(config, level);
	}
	
	private void restartLoop() {
		postLevelResult(0);
	}
	
	private void checkFinish() {
		// The second value is set to 1 only when the values read 8 and 0; inventory and
		// preferences are then saved together. The result is posted in either case.
		boolean isStageEight = GamePrefs.getInstance().getPpggrrsstValue()==8;
		boolean isFirstStep = GamePrefs.getInstance().getPggllvvValue()==0;
		if(isStageEight&&isFirstStep) {
			GamePrefs.getInstance().setPggllvvliidi(1);
			Inventory.getInstance().saveAll();
			GamePrefs.getInstance().flush();
		}
		scheduler.addOneShot(1, this::restartLoop);
	}
	
	protected void loadLevel() {
		super.loadLevel();
		villager = this.findSceneByFile("npc5");
	}
	protected boolean handleCollision(GameActor other) {
		boolean preCol = super.handleCollision(other);
		if(other == this.finishSensor) {
			// Disabled first, so further contacts do not run checkFinish again.
			finishSensor.setEnabled(false);
			this.openActionMenu(false);
			checkFinish();
		}
		return preCol;
	}
	protected void createEntityFromObject(MapObject next) {
		super.createEntityFromObject(next);
		String name = next.getName();
		if(next instanceof RectangleMapObject) {
			RectangleMapObject obj = (RectangleMapObject) next;
			Rectangle bound = obj.getRectangle();
			if(name.equals("vill7_finish")) {
				finishSensor = new GameActor();
				finishSensor.setSize(bound.width,bound.height);
				finishSensor.setX(bound.x+bound.width/2);
				finishSensor.setY(bound.y+bound.height/2);
				finishSensor.setSolid(false);
				finishSensor.setGravityScale(0);
				addToWorld(finishSensor);
			}
		}
	}
}
