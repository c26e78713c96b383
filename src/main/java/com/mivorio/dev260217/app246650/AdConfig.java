/*
 * The app's ad units.
 */
package com.mivorio.dev260217.app246650;

final class AdConfig {
    static final class AdUnits {
        /** The content banner shown in each screen's contentAdLayout. */
        static final String CONTENT = "content";
    }

    private AdConfig() {
    }
}
