package config;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.config.Configurator;

/**
 * Registers the JSON encoder of AppConfig: its five properties under their own names.
 */
public final class ConfigAdapters {
    public static final Configurator FACTORY = cfg -> cfg.registerEncoder(AppConfig.class, (ObjectEncoder<AppConfig>) (config, ctx) -> ctx
            .add("title", config.getTitle())
            .add("description", config.getDescription())
            .add("imageUrl", config.getImageUrl())
            .add("timestamp", config.getTimestamp())
            .add("link", config.getLink()));

    private ConfigAdapters() {
    }
}
