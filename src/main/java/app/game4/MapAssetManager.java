/*
 * A singleton that loads Tiled maps, preferring a copy in the "cache_assets" folder under
 * GameSettings.pendingMessage and falling back to the bundled internal files. Two AssetManagers
 * keep the two sources apart: one resolves absolute paths for cached maps, the other internal
 * paths for bundled ones. resetInstance disposes and rebuilds both, which unloads every map they
 * hold. unloadMap must receive the same name passed to loadMap for the keys to match.
 */
package app.game4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;

public class MapAssetManager {
	private static MapAssetManager sInstance;

	private AssetManager internalAssets;
	private AssetManager cacheAssets;

	/**
	 * After this call, the next getInstance builds a fresh instance.
	 */
	public static void disposeInstance() {
		if (sInstance != null) {
			sInstance.disposeAll();
			sInstance = null;
		}
	}

	private void disposeAll() {
		internalAssets.dispose();
		cacheAssets.dispose();
	}

	public static MapAssetManager getInstance() {
		if (sInstance == null) {
			resetInstance();
		}
		return sInstance;
	}

	private MapAssetManager() {
		internalAssets = new AssetManager();
		// Each manager's TmxMapLoader uses the same kind of resolver as the manager itself, so a
		// map's tilesets resolve from the same place as the map file.
		TmxMapLoader loader = new TmxMapLoader(new InternalFileHandleResolver());
		internalAssets.setLoader(TiledMap.class, loader);

		cacheAssets = new AssetManager(new AbsoluteFileHandleResolver());
		cacheAssets.setLoader(TiledMap.class, new TmxMapLoader(new AbsoluteFileHandleResolver()));
	}

	public static void resetInstance() {
		if (sInstance != null) {
			sInstance.disposeAll();
			sInstance = null;
		}
		sInstance = new MapAssetManager();
	}

	public boolean isCached(String mapName) {
		FileHandle file = Gdx.files.absolute(GameSettings.pendingMessage+"/cache_assets/"+mapName);
		boolean exists = file.exists();
		if (exists) {
			return true;
		}
		return false;
	}

	public TiledMap loadMap(String mapName) {
		TiledMap map = null;
		TmxMapLoader.Parameters params = new TmxMapLoader.Parameters();
		params.generateMipMaps = true;
		params.textureMinFilter = Texture.TextureFilter.MipMapLinearNearest;
		params.textureMagFilter = Texture.TextureFilter.Linear;

		boolean cached = isCached(mapName);
		if (cached) {
			String file = GameSettings.pendingMessage+"/cache_assets/"+mapName;
			cacheAssets.load(file, TiledMap.class, params);
			// finishLoading blocks until the map and its textures are ready, which makes loadMap
			// synchronous.
			cacheAssets.finishLoading();
			map = cacheAssets.get(file);
		}

		if (map == null) {

			FileHandle fileHandle = Gdx.files.internal(mapName);
			boolean found = fileHandle.exists();

			if (found) {
				// A map that is already loaded is returned from the manager without being loaded
				// again.
				if (!internalAssets.isLoaded(mapName)) {
					internalAssets.load(mapName, TiledMap.class, params);
					internalAssets.finishLoading();
				}
			} else {
				// A missing internal path falls back to "tiled_test/" plus the second path
				// segment, so "tiled/level1.tmx" becomes "tiled_test/level1.tmx". A name without a
				// slash throws ArrayIndexOutOfBoundsException here.
				mapName = "tiled_test/"+mapName.split("/")[1];
				if (!internalAssets.isLoaded(mapName)) {
					internalAssets.load(mapName, TiledMap.class, params);
					internalAssets.finishLoading();
				}
			}

			map = internalAssets.get(mapName);
		}

		return map;
	}

	public void unloadMap(String mapName) {
		if (internalAssets.isLoaded(mapName)) {
			internalAssets.unload(mapName);
		} else {
			// Builds the same fallback name as loadMap, so the fallback map is the one unloaded.
			String testName = "tiled_test/"+mapName.split("/")[1];
			if (internalAssets.isLoaded(testName)) {
				internalAssets.unload(testName);
			}
		}

		// The cache manager is keyed by the full absolute path, as in loadMap.
		String file = GameSettings.pendingMessage+"/cache_assets/"+mapName;
		if (cacheAssets.isLoaded(file)) {
			cacheAssets.unload(file);
		}
	}

}
