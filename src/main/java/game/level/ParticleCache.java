/*
 * A lazily created singleton that maps particle file names to loaded ParticleEffect objects. Each
 * file is loaded from internal files with the level atlas the first time either factory asks for
 * it. Both factories share one map, so every actor made for the same file wraps the same effect
 * object. release disposes all cached effects and drops the singleton, so the next getInstance
 * starts empty.
 */
package game.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.game4.Atlases;
import app.screen.ParticleActor;
import app.screen.ParticleEffectActor;

/** ensure that only 1 instance of each particle effect file is loaded */
public class ParticleCache {

	/**
	 * A raw map from file name strings to ParticleEffect values.
	 */
	private final Map effects;
	private static ParticleCache instance;
	
	private ParticleCache(){
		effects = new HashMap();
	}

	/**
	 * Does nothing when no instance exists yet. Actors created earlier still hold effects that
	 * have now been disposed.
	 */
	public static void release(){
		if (instance != null){
			instance.disposeAll();
			instance = null;
		}
	}
	
	private void disposeAll(){
		for (Map.Entry e : (Set<Map.Entry>)effects.entrySet()){
			ParticleEffect effect = (ParticleEffect) e.getValue();
			effect.dispose();
		}
		// Clearing the map after disposing leaves no disposed effect to be handed out again.
		effects.clear();
	}
	
	public static ParticleCache getInstance(){
		if (instance == null)
			instance = new ParticleCache();
		
		return instance;
	}
	
	/**
	 * On a cache hit the actor wraps the already loaded effect, with no file access.
	 */
	public ParticleEffectActor createEffectActor(String fileName){
		
		ParticleEffect effect;
		if (effects.containsKey(fileName)){
			effect = (ParticleEffect) effects.get(fileName);			
		}else{
			effect = new ParticleEffect();
			effect.load(Gdx.files.internal(fileName), Atlases.levelAtlas);
			effects.put(fileName, effect);			
		}
		return new ParticleEffectActor(effect);
	}

	/**
	 * This mirrors createEffectActor and shares the same map, so the same file name yields the
	 * same effect in both kinds of actor.
	 */
	public ParticleActor createParticleActor(String fileName){
		
		ParticleEffect effect;
		if (effects.containsKey(fileName)){
			effect = (ParticleEffect) effects.get(fileName);			
		}else{
			effect = new ParticleEffect();
			effect.load(Gdx.files.internal(fileName), Atlases.levelAtlas);
			effects.put(fileName, effect);			
		}
		return new ParticleActor(effect);
	}
}
