/*
 * A non-solid area actor. When a PlayerActor touches it, it marks itself inactive and plays its
 * sound.
 */
package app.game3;

import app.collision.GameActor;
import game.chase.PlayerActor;

public class SoundTriggerActor extends GameActor {

    private String soundName;

    public SoundTriggerActor(float width, float height, String sound) {
        setSize(width, height);
        setSolid(false);
        soundName = sound;
        // The sound loads at construction, so contact never waits on loading. SoundManager must be
        // initialised first.
        SoundManager.getInstance().loadSound(sound);
    }

    @Override
    public void onContact(GameActor actor2) {
        
        if (actor2 instanceof PlayerActor) {
            setActive(false);
            System.out.println("play : "+soundName);
            // playDirect takes the raw file name and skips the CSV name table.
            SoundManager.getInstance().playDirect(soundName, 1f);
        }

        super.onContact(actor2);
    }
    
    
    
}
