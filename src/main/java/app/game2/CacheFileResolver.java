/*
 * Returns the file under GameSettings.pendingMessage + "/cache_assets/" as an absolute path if it
 * exists, otherwise the internal file at the same relative path.
 */
package app.game2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import app.game4.GameSettings;

public abstract class CacheFileResolver {

 public static FileHandle resolve(String param) {
	FileHandle fromCache = Gdx.files.absolute(GameSettings.pendingMessage + "/cache_assets/" + param);
	if(fromCache.exists()) {
		return fromCache;
	} else {
		return Gdx.files.internal(param);
	}
 }

}
