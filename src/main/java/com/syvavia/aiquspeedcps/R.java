package com.syvavia.aiquspeedcps;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_launcher_background = 0x7f050036;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int activity_main = 0x7f080002;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f090000;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0a0001;
        public static final int hello_world = 0x7f0a0011;

        private string() {
        }
    }

    public static final class xml {
        public static final int network_config = 0x7f0d0001;

        private xml() {
        }
    }
}
