package app.screen;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

/**
 * This Factory will allow to get an Image from texture name regardless where
 * the texture comes from. It can be from an atlas, or directly from assetManager
 * or from a file resolved by one of the registered managers.
 */
public class ImageFactory {
	/**
	 * init must run before any static accessor, since they all dereference instance.
	 */
	private static ImageFactory instance;
	private static PathResolver nameResolver;
	private int state = 0;

	public interface PathResolver {
		public String resolve2(String path);
	}

	private static class AssetEntry {
		private AssetManager manager;
		private String prefix = "";
	}

	private final Array<AssetEntry> sources = new Array<ImageFactory.AssetEntry>();

	/**
	 * Here we provide a fallback AssetManager.
	 * @param internalAssets This is the asset manager used to load internal resources
	 */
	private ImageFactory(AssetManager internalAssets) {
		AssetEntry internalAssetsEntry = new AssetEntry();
		internalAssetsEntry.manager = internalAssets;
		// The internal manager is the fallback. Later sources are inserted ahead of it.
		sources.add(internalAssetsEntry);
	}

	public static void addSource(AssetManager manager, String filterPath) {
		instance.insertSource(manager, filterPath);
	}

	/**
	 * Insert a new asset source with first priority.
	 * 
	 * @param manager
	 *            This is an AssetManager which loaded the asset we are looking for.
	 * @param prefix
	 *            When the manager looks for an asset, it will add this prefix to it
	 *            to find it in its cache.
	 */
	private void insertSource(AssetManager manager, String prefix) {
		AssetEntry entry = new AssetEntry();
		entry.manager = manager;
		entry.prefix = prefix;
		sources.insert(0, entry);
	}

	public static Image atlasImage(TextureAtlas atlas, String name) {
		String resolvedName = resolveName(name);

		// Uses the resolved name if the atlas has it, and otherwise the name as given.
		TextureAtlas.AtlasRegion region = atlas.findRegion(atlas.findRegion(resolvedName) != null ? resolvedName : name);
		
		if (region == null)
			return null;
		else
			return new Image(region);
	}

	public static Image image(String path) {
		// First rewrites the name through the resolver, then looks the texture up in the sources.
		path = instance.findFile(path);
		return instance.findImage(path);
	}

	/**
	 * Returns the resolved path if one of the sources knows it, else the given path.
	 */
	private String findFile(String path) {
		// For example, "ui/btn.png" splits into "ui/", "btn" and ".png", and only "btn" is
		// resolved. The path must contain a dot, or substring throws.
		int sep = path.lastIndexOf("/");
		String folder = "";
		if (sep != -1) {
			folder = path.substring(0, sep + 1);
		}

		int dotIndex = path.lastIndexOf(".");
		String ext = path.substring(dotIndex, path.length());

		// add resolved path
		String fullPath = folder
				+ resolveName(path.substring(sep + 1, dotIndex)) + ext;
		boolean testContainsTexture = containsTexture(fullPath);
		// The resolved path is kept only if some source already holds it or can find its file.
		if (testContainsTexture || resolvesFile(fullPath)) {
			path = fullPath;
		}

		return path;
	}

	private Image findImage(String path) {
		// Loaded textures in any source are preferred, in priority order, before any file lookup.
		for (AssetEntry e : sources) {
			if (e.manager.contains(e.prefix + path)) {
				return new Image(e.manager.get(e.prefix + path, Texture.class));
			}
		}

		// If not already loaded, search for it.
		for (AssetEntry e : sources) {
			if (e.manager.getFileHandleResolver().resolve(e.prefix + path)
					.exists()) {
				TextureLoader.TextureParameter textureParam = new TextureLoader.TextureParameter();
				textureParam.minFilter = textureParam.magFilter = Texture.TextureFilter.Linear;
				e.manager.load(e.prefix + path, Texture.class, textureParam);
				// Blocks until this texture is loaded. Textures loaded here use linear min and mag
				// filtering.
				e.manager.finishLoadingAsset(e.prefix + path);
				return new Image(e.manager.get(e.prefix + path, Texture.class));
			}
		}

		return null;
	}

	public static void disposeInstance() {
		if (instance != null) {
			instance.disposeAll();
			instance = null;
		}
	}

	private void disposeAll() {
		for (AssetEntry e : sources) {
			// Disposes every manager, including the internal one passed to init.
			e.manager.dispose();
		}

		sources.clear();
	}

	public static ImageFactory getInstance() {
		return instance;
	}

	private static String resolveName(String name) {
		return nameResolver == null ? name : nameResolver.resolve2(name);
	}

	public static void init(AssetManager internalAssets, PathResolver resolver) {
		instance = new ImageFactory(internalAssets);
		nameResolver = resolver;
	}

	private boolean containsTexture(String path) {
		for (AssetEntry e : sources) {
			if (e.manager.contains(e.prefix + path)) {
				return true;
			}
		}
		return false;
	}

	private boolean resolvesFile(String path) {
		for (AssetEntry e : sources) {
			if (e.manager.getFileHandleResolver().resolve(e.prefix + path)
					.exists()) {
				return true;
			}
		}
		return false;
	}

	public static void unload(String name) {
		instance.unloadAsset(name);
	}

	private void unloadAsset(String name) {
		for (AssetEntry e : sources) {
			// The name is checked without a source prefix, so it must be the manager's full asset
			// key.
			if (e.manager.isLoaded(name))
				e.manager.unload(name);
		}
	}

	public AssetManager getInternalManager() {
		for (AssetEntry e : sources) {
			// Returns the first source with an internal resolver, or null.
			if (e.manager.getFileHandleResolver() instanceof InternalFileHandleResolver)
				return e.manager;
		}
		return null;
	}

}
