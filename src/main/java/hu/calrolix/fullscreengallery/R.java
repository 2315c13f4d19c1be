package hu.calrolix.fullscreengallery;

public final class R {
        private R() {
        }

        public static final class id {
                private id() {
                }

                public static final int fragment_holder = 0x7f09009d;

                public static final int gestures_view = 0x7f09009e;

                public static final int photo_holder = 0x7f0900f0;

                public static final int top_shadow = 0x7f090155;

                public static final int view_pager = 0x7f090169;
        }

        public static final class drawable {
                private drawable() {
                }

                public static final int gradient_background_flipped = 0x7f0800a9;
        }

        public static final class layout {
                private layout() {
                }

                public static final int activity_gallery_view_pager = 0x7f0c001c;

                public static final int pager_photo_item = 0x7f0c0058;
        }

        public static final class color {
                private color() {
                }

                public static final int black = 0x7f060024;

                public static final int gradient_grey_start = 0x7f060068;

                public static final int navigation_translucent = 0x7f060092;
        }

        public static final class style {
                private style() {
                }

                public static final int FullscreenGalleryTheme = 0x7f1000cf;
        }
}
