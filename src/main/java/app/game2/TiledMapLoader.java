/*
 * Loads a Tiled TMX map with mipmapped, linearly magnified textures. A copy under
 * GameSettings.pendingMessage + "/cache_assets/" in local storage is used when it exists;
 * otherwise the map is read through TmxMapLoader's default resolver at the given path.
 */
package app.game2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;

import app.game4.GameSettings;

public abstract class TiledMapLoader {

 public static TiledMap load2(String param) {
	TmxMapLoader.Parameters paramMap = new TmxMapLoader.Parameters();
	paramMap.generateMipMaps = true;

	paramMap.textureMinFilter = Texture.TextureFilter.MipMapLinearNearest;

	paramMap.textureMagFilter = Texture.TextureFilter.Linear;


	if (Gdx.files.isLocalStorageAvailable()) {


		String cachePath = GameSettings.pendingMessage + "/cache_assets/" + param;
		FileHandle cachedFile = Gdx.files.local(cachePath);
		if (cachedFile.exists()) {

			// LocalFileHandleResolver makes the loader and its texture lookups resolve paths
			// against local storage, matching cachedFile.
			TmxMapLoader loader = new TmxMapLoader(new LocalFileHandleResolver());
			TiledMap map = loader.load(cachedFile.path(), paramMap);
			return map;
		}

	}

	TmxMapLoader  loader = new TmxMapLoader();
	TiledMap map = loader.load (param,paramMap);
return map;

 }

}
