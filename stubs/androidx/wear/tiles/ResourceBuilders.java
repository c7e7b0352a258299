/*
 * Stand-in for androidx.wear.tiles (tiles 1.1, the pre-protolayout builder API), which no Maven
 * repository reached here serves. Only the members the project calls; the builders keep plain
 * values so tests can read the built tile the way the tile host would render it.
 */
package androidx.wear.tiles;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The images a tile's layouts name by id. */
public final class ResourceBuilders {

    private ResourceBuilders() {
    }

    public static final class AndroidImageResourceByResId {
        private final int mResourceId;

        AndroidImageResourceByResId(int resourceId) {
            mResourceId = resourceId;
        }

        public int getResourceId() {
            return mResourceId;
        }

        public static final class Builder {
            private int mResourceId;

            public Builder setResourceId(int resourceId) {
                mResourceId = resourceId;
                return this;
            }

            public AndroidImageResourceByResId build() {
                return new AndroidImageResourceByResId(mResourceId);
            }
        }
    }

    public static final class ImageResource {
        private final AndroidImageResourceByResId mAndroidResourceByResId;

        ImageResource(AndroidImageResourceByResId androidResourceByResId) {
            mAndroidResourceByResId = androidResourceByResId;
        }

        public AndroidImageResourceByResId getAndroidResourceByResId() {
            return mAndroidResourceByResId;
        }

        public static final class Builder {
            private AndroidImageResourceByResId mAndroidResourceByResId;

            public Builder setAndroidResourceByResId(AndroidImageResourceByResId resource) {
                mAndroidResourceByResId = resource;
                return this;
            }

            public ImageResource build() {
                return new ImageResource(mAndroidResourceByResId);
            }
        }
    }

    public static final class Resources {
        private final String mVersion;
        private final Map<String, ImageResource> mIdToImage;

        Resources(String version, Map<String, ImageResource> idToImage) {
            mVersion = version;
            mIdToImage = Collections.unmodifiableMap(new LinkedHashMap<>(idToImage));
        }

        public String getVersion() {
            return mVersion;
        }

        public Map<String, ImageResource> getIdToImageMapping() {
            return mIdToImage;
        }

        public static final class Builder {
            private String mVersion = "";
            private final Map<String, ImageResource> mIdToImage = new LinkedHashMap<>();

            public Builder setVersion(String version) {
                mVersion = version;
                return this;
            }

            public Builder addIdToImageMapping(String id, ImageResource image) {
                mIdToImage.put(id, image);
                return this;
            }

            public Resources build() {
                return new Resources(mVersion, mIdToImage);
            }
        }
    }
}
