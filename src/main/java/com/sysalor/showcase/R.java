package com.sysalor.showcase;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int character_default_avatar_nebula = 0x7f010000;
        public static int character_loading_background_nebula = 0x7f010001;
        public static int chense_launcher_new = 0x7f010002;
        public static int gift_box = 0x7f010003;
        public static int gift_heart = 0x7f010005;
        public static int gift_crown = 0x7f010004;
        public static int gift_rose = 0x7f010006;
        public static int gift_ship = 0x7f010007;
        public static int nav_character_nebula = 0x7f010008;
        public static int nav_chat_nebula = 0x7f010009;
        public static int nav_create_nebula = 0x7f01000a;
        public static int nav_home_nebula = 0x7f01000b;
        public static int nav_profile_nebula = 0x7f01000c;
        public static int user_default_avatar_nebula = 0x7f01000d;
        public static int xingyu_launcher_v2 = 0x7f01000e;
    }

    public static final class style {
        private style() {}

        public static int Theme_Sysalor = 0x7f020000;
    }
}
