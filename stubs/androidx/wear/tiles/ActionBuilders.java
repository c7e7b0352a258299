/*
 * Stand-in for androidx.wear.tiles (tiles 1.1, the pre-protolayout builder API), which no Maven
 * repository reached here serves. Only the members the project calls; the builders keep plain
 * values so tests can read the built tile the way the tile host would render it.
 */
package androidx.wear.tiles;

import java.util.LinkedHashMap;
import java.util.Map;

/** What a click on a tile element does. */
public final class ActionBuilders {

    private ActionBuilders() {
    }

    public interface Action {
    }

    public interface AndroidExtra {
    }

    public static AndroidStringExtra stringExtra(String value) {
        return new AndroidStringExtra(value);
    }

    public static final class AndroidStringExtra implements AndroidExtra {
        private final String mValue;

        AndroidStringExtra(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /** An activity of this app, with extras. */
    public static final class AndroidActivity {
        private final String mPackageName;
        private final String mClassName;
        private final Map<String, AndroidExtra> mExtras;

        AndroidActivity(String packageName, String className, Map<String, AndroidExtra> extras) {
            mPackageName = packageName;
            mClassName = className;
            mExtras = extras;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getClassName() {
            return mClassName;
        }

        public Map<String, AndroidExtra> getKeyToExtraMapping() {
            return mExtras;
        }

        public static final class Builder {
            private String mPackageName = "";
            private String mClassName = "";
            private final Map<String, AndroidExtra> mExtras = new LinkedHashMap<>();

            public Builder setPackageName(String packageName) {
                mPackageName = packageName;
                return this;
            }

            public Builder setClassName(String className) {
                mClassName = className;
                return this;
            }

            public Builder addKeyToExtraMapping(String key, AndroidExtra extra) {
                mExtras.put(key, extra);
                return this;
            }

            public AndroidActivity build() {
                return new AndroidActivity(mPackageName, mClassName, new LinkedHashMap<>(mExtras));
            }
        }
    }

    /** Starts an activity. */
    public static final class LaunchAction implements Action {
        private final AndroidActivity mAndroidActivity;

        LaunchAction(AndroidActivity androidActivity) {
            mAndroidActivity = androidActivity;
        }

        public AndroidActivity getAndroidActivity() {
            return mAndroidActivity;
        }

        public static final class Builder {
            private AndroidActivity mAndroidActivity;

            public Builder setAndroidActivity(AndroidActivity androidActivity) {
                mAndroidActivity = androidActivity;
                return this;
            }

            public LaunchAction build() {
                return new LaunchAction(mAndroidActivity);
            }
        }
    }

    /** Asks the tile service for a new tile; the request then names the clicked element. */
    public static final class LoadAction implements Action {
        public static final class Builder {
            public LoadAction build() {
                return new LoadAction();
            }
        }
    }
}
