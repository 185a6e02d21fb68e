/*
 * Resolves an asset name to a copy under GameSettings.pendingMessage plus "/cache_assets/" when
 * that file exists, otherwise to the bundled internal file of the same name.
 */
package app.game4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public abstract class AssetFiles {
	
	public static FileHandle resolveFile(String fileName) {
		FileHandle handle = Gdx.files
				.absolute(GameSettings.pendingMessage + "/cache_assets/" + fileName);
        if ((handle.exists())) {
			return handle;
		}
		return Gdx.files.internal(fileName);
	}

}
