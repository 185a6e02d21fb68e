/*
 * Wraps Firebase Remote Config so values can be read both before and after the first fetch. The
 * constructor sets defaults and a fetch interval, then starts fetchAndActivate; on success it
 * marks the instance ready, notifies the callback and copies every active value into private
 * SharedPreferences. Until ready, getBoolean and getLong use the defaults, overlaid by strings
 * cached on an earlier run.
 */
package app.firebase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

import app.config.ConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

public class FirebaseConfig
{
    /**
     * Config name to default value; passed to Remote Config and also read directly while not
     * ready.
     */
    private Map defaults;

    private FirebaseRemoteConfig remoteConfig;
    /**
     * Set only after a successful fetch; switches the getters from cached values to live Remote
     * Config.
     */
    private boolean ready;
    private SharedPreferences prefs;
    /**
     * Joined to each config name with an underscore to form the preferences key, so
     * cacheRemoteValues and readValue must build keys the same way.
     */
    private String prefix = "rcnnfig_abs";

    public FirebaseConfig(final Activity activity, Map defaults, boolean debug, final FirebaseCallback callback)
    {
        Log.d("FirebaseConfig","Build");
        this.defaults = defaults;

        prefs = activity.getSharedPreferences("com.example.firebaselib.FirebaseConfig",Activity.MODE_PRIVATE);

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Minimum seconds between fetches: 10 in debug, otherwise 3600.
        long fetchInterval = debug?10: 3600;
        ConfigSettings settings = new ConfigSettings.ConfigSettingsBuilder()
                .setMinimumFetchInterval(fetchInterval)
                .build();
        remoteConfig.setConfigSettingsAsync(settings);
        remoteConfig.setDefaultsAsync(defaults);


        // Passing the activity scopes the listener to it, so the listener is removed when the
        // activity stops.
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener() {

            @Override
            public void onComplete(Task task) {

                Log.d("FirebaseConfig","on completed");

                if(task.isSuccessful()){
                    Log.d("FirebaseConfig","success");
                    ready = true;
                    // ready is set before the callback, so getters called from onLoaded already
                    // read live values; caching runs only after the callback returns.
                    callback.onLoaded();
                    cacheRemoteValues();
                }
                else {
                    Log.d("FirebaseConfig","failed");
                    callback.onFailed(task.getException().getMessage());
                }

            }
        });

    }

    private boolean readBoolean(String type)
    {
        Object result = readValue(type);
        // Only the exact text "true" counts, so "TRUE" or "1" give false; a Boolean default works
        // because its toString is "true".
        return (result != null && result.toString().equals("true"));
    }

    private long readLong(String type)
    {
        Object result = readValue(type);
        // A key found in neither the defaults nor the cache gives 0.
        if(result != null){
            long value = 0;
            try{
                // Parsed as a long, so text like "12abc" yields 0.
                value = Long.parseLong(result.toString());
            }catch (Exception e){}

            return value;
        }

        return 0;
    }

    private Object readValue(String type)
    {
        Object value = null;

        String key = prefix + "_" + type;

        if(defaults.containsKey(type)) value = defaults.get(type);

        //if this method is called before remote values are fetched
        //read from cache instead

        if(prefs.contains(key)){
            //then check in the preferences for cached value
            if(value != null){
                value = prefs.getString(key,value.toString());
            }else{
                value = prefs.getString(key,"");
            }
        }

        return value;

    }

    private void cacheRemoteValues()
    {
        // Each active value is stored as a string; apply updates the preferences in memory at once
        // and writes to disk in the background.
        Map all =   remoteConfig.getAll();
        SharedPreferences.Editor editor = prefs.edit();

        for(Object entry : all.entrySet()){
            Map.Entry<String,FirebaseRemoteConfigValue> item = (Map.Entry) entry;
            String key = prefix+ "_" + item.getKey();
            String value = item.getValue().asString();

            editor.putString(key,value);
        }

        editor.apply();
    }

    public void dispose()
    {
        Log.d("FirebaseConfig","Dispose");
        // reset clears the shared instance's configs; afterwards logAllValues and the ready path
        // of the getters need remoteConfig and cannot be used.
        remoteConfig.reset();
        remoteConfig = null;
    }

    public boolean getBoolean(String key)
    {
        // Before the first successful fetch, values come from readValue.
        if(!ready){
            return readBoolean(key);
        }
        return remoteConfig.getBoolean(key);
    }

    public long getLong(String key)
    {
        if(!ready) {
           return readLong(key);
        }
        return remoteConfig.getLong(key);
    }

    public void logAllValues()
    {
        // Logs each active key with its string value.
        Map all =   remoteConfig.getAll();

        for(Object entry : all.entrySet()){
            Map.Entry<String,FirebaseRemoteConfigValue> item = (Map.Entry) entry;
            Log.d("FirebaseConfig",    item.getKey() + " => " + item.getValue().asString());
        }
    }
}
