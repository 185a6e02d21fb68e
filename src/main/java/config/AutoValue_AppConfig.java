/*
 * Holds one immutable AppConfig value with five required properties, filled in through the nested
 * Builder. The builder's setters reject a null string at once. build() collects every property
 * still unset and reports them all together in one IllegalStateException. equals and hashCode read
 * the same five fields, so values that are equal also hash alike.
 */
package config;

/**
 * The value class behind AppConfig.builder(), written as AutoValue would generate it.
 */
final class AutoValue_AppConfig extends AppConfig {
    private final String title;
    private final String description;
    private final String imageUrl;
    private final long timestamp;
    private final String link;

    /**
     * Only Builder.build() calls this, and only after it has checked that every property is set,
     * so none of these fields is ever null.
     */
    private AutoValue_AppConfig(String title, String description, String imageUrl, long timestamp, String link) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.timestamp = timestamp;
        this.link = link;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "AppConfig{title=" + title + ", description=" + description + ", imageUrl=" + imageUrl
                + ", timestamp=" + timestamp + ", link=" + link + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The check is against AppConfig, not this class, so any AppConfig whose getters return
        // equal values counts as equal.
        if (!(o instanceof AppConfig)) {
            return false;
        }
        AppConfig that = (AppConfig) o;
        // The strings are never null by construction, so these equals calls cannot throw;
        // timestamp is compared by value.
        return title.equals(that.getTitle()) && description.equals(that.getDescription())
                && imageUrl.equals(that.getImageUrl()) && timestamp == that.getTimestamp()
                && link.equals(that.getLink());
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and XORs in the next field's hash, so field order
        // changes the result; after the title step h is 1000003 ^ title.hashCode().
        int h = 1;
        h = h * 1000003 ^ title.hashCode();
        h = h * 1000003 ^ description.hashCode();
        h = h * 1000003 ^ imageUrl.hashCode();
        h = h * 1000003 ^ Long.hashCode(timestamp);
        h = h * 1000003 ^ link.hashCode();
        return h;
    }

    static final class Builder extends AppConfig.Builder {
        private String title;
        private String description;
        private String imageUrl;
        /**
         * Boxed so that null can mean "not set yet"; a primitive long would default to 0, and
         * build() could not spot a missing timestamp.
         */
        private Long timestamp;
        private String link;

        @Override
        public AppConfig.Builder setTitle(String title) {
            if (title == null) {
                throw new NullPointerException("Null title");
            }
            this.title = title;
            return this;
        }

        @Override
        public AppConfig.Builder setDescription(String description) {
            if (description == null) {
                throw new NullPointerException("Null description");
            }
            this.description = description;
            return this;
        }

        @Override
        public AppConfig.Builder setImageUrl(String imageUrl) {
            if (imageUrl == null) {
                throw new NullPointerException("Null imageUrl");
            }
            this.imageUrl = imageUrl;
            return this;
        }

        /**
         * There is no null check because the primitive argument is boxed, so even a timestamp of 0
         * counts as set.
         */
        @Override
        public AppConfig.Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public AppConfig.Builder setLink(String link) {
            if (link == null) {
                throw new NullPointerException("Null link");
            }
            this.link = link;
            return this;
        }

        @Override
        public AppConfig build() {
            // Example: with only title and link set, the message reads "Missing required
            // properties: description imageUrl timestamp".
            String missing = "";
            if (title == null) {
                missing += " title";
            }
            if (description == null) {
                missing += " description";
            }
            if (imageUrl == null) {
                missing += " imageUrl";
            }
            if (timestamp == null) {
                missing += " timestamp";
            }
            if (link == null) {
                missing += " link";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // timestamp is unboxed here; it cannot be null because the checks above would already
            // have thrown.
            return new AutoValue_AppConfig(title, description, imageUrl, timestamp, link);
        }
    }
}
