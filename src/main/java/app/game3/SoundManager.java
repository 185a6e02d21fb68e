/*
 * A global sound service that maps logical names to files listed in a CSV table and plays them
 * through a SoundManagerBase player. Calling init builds the single instance. It reads
 * ra/sounds.csv, records each name-to-file pair and queues every listed file that exists in the
 * AssetManager. getInstance returns null until init has run. playWithVolume resolves names through
 * the table, while playDirect hands the file name straight to the player.
 */
package app.game3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Map;

import app.events.CsvReader;
import app.screen.SoundManagerBase;

public class SoundManager {

    private static SoundManager instance;
    private final Map soundNames = new HashMap();
    private String soundDir = "ra/sounds";
    private AssetManager assets;
    private SoundManagerBase player;
    private CsvReader table;

    private SoundManager(AssetManager assets) {

        this.assets = assets;
        player = new SoundManagerBase(assets,"ra/sounds");

        FileHandle handle = Gdx.files.internal(soundDir+".csv");
        table = new CsvReader(handle.readString());

        // Row 0 is skipped as a header. Column 0 holds the logical name and column 1 the file
        // name, which may be empty.
        for (int y = 1; y < table.rowCount(); y++) {

            String col1 = table.cell(y,0);
            String col2 = table.cell(y,1);
            soundNames.put(col1,col2);

            if(!col2.isEmpty()&& Gdx.files.internal(soundDir+"/"+col2).exists())
                assets.load(soundDir+"/"+col2,Sound.class);
        }
    }

    public static SoundManager getInstance() {
        return instance;
    }

    public static void init(AssetManager assets) {
        if (instance != null) {
            instance = null;
        }
        instance = new SoundManager(assets);
    }

    public static void dispose() {
        // This throws NullPointerException if init has never run.
        instance.unloadAll();
    }

    private void unloadAll() {
        for (int y = 1; y < table.rowCount(); y++) {
            String col2 = table.cell(y,1);
            if(!col2.isEmpty()&& Gdx.files.internal(soundDir+"/"+col2).exists())
                assets.unload(soundDir+"/"+col2);
        }
    }

    public void loadSound(String name) {
        if(Gdx.files.internal(soundDir + "/"+name).exists()) {
            assets.load(soundDir + "/"+name, Sound.class);
            // Blocks until this one asset has loaded, so it can be played straight away.
            assets.finishLoadingAsset(soundDir + "/"+name);
        }

    }

    public void playSound(String name) {
               playWithVolume(name,1);
    }

    public void playWithVolume(String name,float volume) {
        String soundName = (String) soundNames.get(name);
        if(soundName!=null&&!soundName.isEmpty())
            player.play(soundName, 0, volume,false);

        // A name mapped to an empty file only prints a console line. A name missing from the table
        // does nothing.
        if(soundName!=null&&soundName.isEmpty()==true)
            System.out.println("play sound => "+name);
    }

    public void playDirect(String name, float volume) {
        player.play(name, 0, volume,false);
    }

    public void setEnabled(boolean enable) {
        // Disabling pauses the player and leaves loaded sounds in place.
        player.setPaused(!enable);
    }

}
