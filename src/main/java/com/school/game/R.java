package com.school.game;

/**
 * 枚举所有资源
 */
public final class R {
    private R(){
    }
    public static final class drawable{
        public static int ic_launcher_background=0x7f070058;
        public static int ic_launcher_foreground=0x7f070059;
        public static int icon=0x7f07005a;
        public static int lv_0_20260522095213=0x7f07005b;
        public static int lv_0_20260522095623=0x7f07005c;
        public static int lv_0_20260522153519=0x7f07005d;
        private drawable(){
        }
    }

    public static final class layout{
        public static int activity_main=0x7f0b001c;
        private layout(){
        }
    }

    public static final class mipmap{
        public static int ic_launcher=0x7f0c0000;
        public static int ic_launcher_round=0x7f0c0001;
        private mipmap(){
        }
    }

    public static final class string{
        public static int app_name=0x7f0d001c;
        private string(){
        }
    }

    public static final class style{
        public static int AppTheme=0x7f0e0005;
        private style(){
        }
    }

    public static final class xml{
        public static int backup_rules=0x7f100000;
        public static int data_extraction_rules=0x7f100001;
        private xml(){
        }
    }
}
