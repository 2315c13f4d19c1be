package org.norredex.nativescript_image_cache_it;

public final class R {

    private R() {
    }

    public static final class drawable {

        private drawable() {
        }


        public static final int ic_indicator = 0x7f0800c1;


        public static final int progress_animation = 0x7f0800ed;
    }
}
