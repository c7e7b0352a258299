/*
 * Stand-in for androidx.wear.tiles (tiles 1.1, the pre-protolayout builder API), which no Maven
 * repository reached here serves. Only the members the project calls; the builders keep plain
 * values so tests can read the built tile the way the tile host would render it.
 */
package androidx.wear.tiles;

/** What the host tells the tile about the last interaction. */
public final class StateBuilders {

    private StateBuilders() {
    }

    public static final class State {
        private final String mLastClickableId;

        State(String lastClickableId) {
            mLastClickableId = lastClickableId;
        }

        /** Id of the Clickable whose LoadAction caused this request; "" if none. */
        public String getLastClickableId() {
            return mLastClickableId;
        }

        public static final class Builder {
            private String mLastClickableId = "";

            public Builder setLastClickableId(String lastClickableId) {
                mLastClickableId = lastClickableId;
                return this;
            }

            public State build() {
                return new State(mLastClickableId);
            }
        }
    }
}
