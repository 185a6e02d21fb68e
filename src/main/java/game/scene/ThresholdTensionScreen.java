package game.scene;

import app.collision.GameActor;

import game.enemy.BaseEnemy;
import game.enemy.SuanggiBoss;
import game.level.DelayedActionGroup;

public class ThresholdTensionScreen extends TensionScreen {
    private BaseEnemy tensionMeter;
    private DelayedActionGroup threshold66Marker;
    private DelayedActionGroup threshold50Marker;
    private DelayedActionGroup threshold33Marker;
    private float lastTension = 1f;

    public ThresholdTensionScreen(String name, Config config) {
        super(name, config);
    }

    @Override
    protected void onEnemyUpdated(BaseEnemy npc1) {
        super.onEnemyUpdated(npc1);
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        // find tension meter (e.g. SUANGGI)
        for (GameActor actor : this.actors) {
            if (! (actor instanceof SuanggiBoss)) continue;
            this.tensionMeter = (BaseEnemy) actor;
            break;
        }
        // find the marker groups by id
        for (GameActor actor : this.actors) {
            if (! (actor instanceof DelayedActionGroup)) continue;
            DelayedActionGroup marker = (DelayedActionGroup) actor;
            // Marker groups 3, 4 and 5 belong to the 0.66, 0.5 and 0.33 thresholds.
            if (marker.getGroup() == 3)
                this.threshold66Marker = marker;
            else if (marker.getGroup() == 4)
                this.threshold50Marker = marker;
            else if (marker.getGroup() == 5)
                this.threshold33Marker = marker;
        }

        ((BaseEnemy) this.findActorById(286)).setMaxRange(1000f);
        ((BaseEnemy) this.findActorById(286)).setRange(800f);
    }

    @Override
    protected void onTensionLevel(float t) {
        super.onTensionLevel(t);
        // Every bar calls this in turn with its own ratio; only the tension meter's drives the
        // markers.
        t = this.tensionMeter.getStaminaRatio();
        // trigger each marker group once when the level falls past its threshold
        if (t <= 0.66f && this.lastTension > 0.66f)
            this.threshold66Marker.updateAll(this.player);
        if (t <= 0.5f && this.lastTension > 0.5f)
            this.threshold50Marker.updateAll(this.player);
        if (t <= 0.33f && this.lastTension > 0.33f)
            this.threshold33Marker.updateAll(this.player);
        // lastTension starts at 1, so a rise back above a threshold, as after a reset, lets it
        // fire again.
        this.lastTension = t;
    }
}
