/*
 * Holds fixed int identifiers in nested holder classes, one per kind, which callers read as
 * AppResources.color.black and similar. The outer class and every nested class have private
 * constructors, so none of them is instantiated and all access goes through the static fields.
 */
package com.pelnedor.kiosk;

public final class AppResources {

    private AppResources() {
    }

    public static final class color {
        /**
         * These fields are static but not final, so any code can reassign them and every later
         * reader sees the new value.
         */
        public static int black = 2131034144;
        public static int ic_launcher_background = 2131034165;
        public static int purple_200 = 2131034189;
        public static int purple_500 = 2131034190;
        public static int purple_700 = 2131034191;
        public static int teal_200 = 2131034204;
        public static int teal_700 = 2131034205;
        public static int white = 2131034208;

        private color() {
        }
    }

    public static final class drawable {
        public static int launch_background = 2131165285;
        public static int melzer_logo = 2131165286;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;

        private mipmap() {
        }
    }

    public static final class style {
        public static int LaunchTheme = 2131624098;
        public static int NormalTheme = 2131624099;

        private style() {
        }
    }

    public static final class xml {
        public static int device_filter = 2131755008;
        public static int filepaths = 2131755009;
        public static int network_security_config = 2131755010;

        private xml() {
        }
    }
}
