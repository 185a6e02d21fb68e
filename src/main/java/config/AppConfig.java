/*
 * Declares an abstract value type with title, description, image URL, timestamp and link, built
 * through an abstract Builder whose concrete class is AutoValue_AppConfig. It also holds one JSON
 * DataEncoder configured from ConfigAdapters.FACTORY.
 */
package config;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

public abstract class AppConfig {
    public static final DataEncoder TYPE_ADAPTER;

    static  {
        // Created once in the static initializer, so every user of the class shares this single
        // encoder.
        TYPE_ADAPTER = new JsonDataEncoderBuilder().configureWith(ConfigAdapters.FACTORY).build();
    }

    public AppConfig() {
    }

    public static Builder builder() {
        // Returns a new builder on each call.
        return new AutoValue_AppConfig.Builder();
    }

    public abstract String getTitle();
    public abstract String getDescription();
    public abstract String getImageUrl();
    public abstract long getTimestamp();
    public abstract String getLink();

    public abstract static class Builder {
        public Builder() {
        }
        public abstract Builder setTitle(String title);
        public abstract Builder setDescription(String description);
        public abstract Builder setImageUrl(String imageUrl);
        public abstract Builder setTimestamp(long timestamp);
        public abstract Builder setLink(String link);
        public abstract AppConfig build();
    }
}
