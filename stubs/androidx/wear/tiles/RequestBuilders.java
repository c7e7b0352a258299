/*
 * Stand-in for androidx.wear.tiles (tiles 1.1, the pre-protolayout builder API), which no Maven
 * repository reached here serves. Only the members the project calls; the builders keep plain
 * values so tests can read the built tile the way the tile host would render it.
 */
package androidx.wear.tiles;

/** What the tile host asks a TileService for. */
public final class RequestBuilders {

    private RequestBuilders() {
    }

    public static final class TileRequest {
        private final DeviceParametersBuilders.DeviceParameters mDeviceParameters;
        private final StateBuilders.State mState;
        private final int mTileId;

        TileRequest(DeviceParametersBuilders.DeviceParameters deviceParameters, StateBuilders.State state, int tileId) {
            mDeviceParameters = deviceParameters;
            mState = state;
            mTileId = tileId;
        }

        public DeviceParametersBuilders.DeviceParameters getDeviceParameters() {
            return mDeviceParameters;
        }

        public StateBuilders.State getState() {
            return mState;
        }

        public int getTileId() {
            return mTileId;
        }

        public static final class Builder {
            private DeviceParametersBuilders.DeviceParameters mDeviceParameters;
            private StateBuilders.State mState;
            private int mTileId;

            public Builder setDeviceParameters(DeviceParametersBuilders.DeviceParameters deviceParameters) {
                mDeviceParameters = deviceParameters;
                return this;
            }

            public Builder setState(StateBuilders.State state) {
                mState = state;
                return this;
            }

            public Builder setTileId(int tileId) {
                mTileId = tileId;
                return this;
            }

            public TileRequest build() {
                return new TileRequest(mDeviceParameters, mState, mTileId);
            }
        }
    }

    /**
     * The library's ResourcesRequest also carries the requested resource ids (an empty list asks
     * for every resource of the version) and the tile id; this stub keeps only the version and the
     * device parameters.
     */
    public static final class ResourcesRequest {
        private final String mVersion;
        private final DeviceParametersBuilders.DeviceParameters mDeviceParameters;

        ResourcesRequest(String version, DeviceParametersBuilders.DeviceParameters deviceParameters) {
            mVersion = version;
            mDeviceParameters = deviceParameters;
        }

        public String getVersion() {
            return mVersion;
        }

        public DeviceParametersBuilders.DeviceParameters getDeviceParameters() {
            return mDeviceParameters;
        }

        public static final class Builder {
            private String mVersion = "";
            private DeviceParametersBuilders.DeviceParameters mDeviceParameters;

            public Builder setVersion(String version) {
                mVersion = version;
                return this;
            }

            public Builder setDeviceParameters(DeviceParametersBuilders.DeviceParameters deviceParameters) {
                mDeviceParameters = deviceParameters;
                return this;
            }

            public ResourcesRequest build() {
                return new ResourcesRequest(mVersion, mDeviceParameters);
            }
        }
    }
}
