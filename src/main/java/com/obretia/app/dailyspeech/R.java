package com.obretia.app.dailyspeech;

public final class R {
    public static final class anim {
        public static final int anim_nv=0x7f040000;
        public static final int anim_rankbutton=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f070002;
        public static final int line_color=0x7f070001;
        public static final int text_color=0x7f070003;
        public static final int white=0x7f070000;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int btn_record=0x7f020001;
        public static final int button_rank=0x7f020002;
        public static final int button_rank_play=0x7f020003;
        public static final int button_recog_play=0x7f020004;
        public static final int button_recog_recod=0x7f020005;
        public static final int button_sel_cn=0x7f020006;
        public static final int button_sel_en=0x7f020007;
        public static final int button_sel_fr=0x7f020008;
        public static final int button_sel_ge=0x7f020009;
        public static final int button_sel_ja=0x7f02000a;
        public static final int button_sel_ko=0x7f02000b;
        public static final int button_sel_ru=0x7f02000c;
        public static final int choose_bg=0x7f02000d;
        public static final int choose_cn_1=0x7f02000e;
        public static final int choose_cn_2=0x7f02000f;
        public static final int choose_en_1=0x7f020010;
        public static final int choose_en_2=0x7f020011;
        public static final int choose_fr_1=0x7f020012;
        public static final int choose_fr_2=0x7f020013;
        public static final int choose_ge_1=0x7f020014;
        public static final int choose_ge_2=0x7f020015;
        public static final int choose_ja_1=0x7f020016;
        public static final int choose_ja_2=0x7f020017;
        public static final int choose_ko_1=0x7f020018;
        public static final int choose_ko_2=0x7f020019;
        public static final int choose_ru_1=0x7f02001a;
        public static final int choose_ru_2=0x7f02001b;
        public static final int default_user=0x7f02001c;
        public static final int fr_choose_2=0x7f02001d;
        public static final int icon=0x7f02001e;
        public static final int level_1=0x7f02001f;
        public static final int level_high_1=0x7f020020;
        public static final int level_high_2=0x7f020021;
        public static final int level_itembg=0x7f020022;
        public static final int level_listbg=0x7f020023;
        public static final int level_mid_1=0x7f020024;
        public static final int level_mid_2=0x7f020025;
        public static final int level_rankbutton=0x7f020026;
        public static final int level_rankbutton_2=0x7f020027;
        public static final int level_rankbutton_little=0x7f020028;
        public static final int level_sim_1=0x7f020029;
        public static final int level_sim_2=0x7f02002a;
        public static final int main=0x7f02002b;
        public static final int pbar=0x7f02002c;
        public static final int ran_1=0x7f02002d;
        public static final int rank_play_1=0x7f02002e;
        public static final int rank_play_2=0x7f02002f;
        public static final int rank_red=0x7f020030;
        public static final int rank_textbg=0x7f020031;
        public static final int rank_touxiang=0x7f020032;
        public static final int recog_anim_1=0x7f020033;
        public static final int recog_anim_2=0x7f020034;
        public static final int recog_anim_3=0x7f020035;
        public static final int recog_anim_4=0x7f020036;
        public static final int recog_head=0x7f020037;
        public static final int recog_kuang=0x7f020038;
        public static final int recog_play=0x7f020039;
        public static final int recog_play_2=0x7f02003a;
        public static final int recog_qipao=0x7f02003b;
        public static final int recog_qipao2=0x7f02003c;
        public static final int recog_recod=0x7f02003d;
        public static final int recog_recod_2=0x7f02003e;
        public static final int recog_recod_3=0x7f02003f;
    }
    public static final class id {
        public static final int anim=0x7f080026;
        public static final int animLinear=0x7f080023;
        public static final int baseList=0x7f080010;
        public static final int btnHigh=0x7f08001a;
        public static final int btnMid=0x7f080019;
        public static final int btnSimple=0x7f080018;
        public static final int chinese_btn=0x7f080011;
        public static final int english_btn=0x7f080002;
        public static final int french3_btn=0x7f080012;
        public static final int french_btn=0x7f080003;
        public static final int german_btn=0x7f080007;
        public static final int japanese_btn=0x7f080005;
        public static final int korean_btn=0x7f080004;
        public static final int levelButton=0x7f080017;
        public static final int level_image=0x7f080015;
        public static final int level_r=0x7f08001b;
        public static final int navigator_tabhost=0x7f080001;
        public static final int null2_btn=0x7f080014;
        public static final int null_btn=0x7f080013;
        public static final int playButton=0x7f080022;
        public static final int play_audio_button=0x7f08000b;
        public static final int rank=0x7f08001c;
        public static final int rankBack=0x7f080028;
        public static final int recog_1=0x7f08001e;
        public static final int recog_r=0x7f08001f;
        public static final int russia_btn=0x7f080006;
        public static final int save=0x7f08000f;
        public static final int score=0x7f080024;
        public static final int scorePlay=0x7f080025;
        public static final int sentence=0x7f080027;
        public static final int source=0x7f080021;
        public static final int startButton=0x7f080020;
        public static final int test=0x7f080000;
        public static final int titleEssButtons=0x7f080016;
        public static final int user_grade_textview=0x7f08000c;
        public static final int user_icon_imageview=0x7f080009;
        public static final int user_rank_listview=0x7f08000e;
        public static final int user_rank_number_textview=0x7f080008;
        public static final int user_rank_progressbar=0x7f08000d;
        public static final int username_textview=0x7f08000a;
        public static final int widget30=0x7f08001d;
    }
    public static final class layout {
        public static final int baselist=0x7f030000;
        public static final int choose_lan2=0x7f030001;
        public static final int dialogview=0x7f030002;
        public static final int level=0x7f030003;
        public static final int main=0x7f030004;
        public static final int recmain=0x7f030005;
        public static final int sentenceitem=0x7f030006;
        public static final int useritem=0x7f030007;
        public static final int userrank=0x7f030008;
    }
    public static final class raw {
        public static final int data=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
        public static final int back_title=0x7f090013;
        public static final int chinese_key=0x7f090007;
        public static final int chinese_title=0x7f09000e;
        public static final int english_key=0x7f090001;
        public static final int english_title=0x7f090008;
        public static final int french_key=0x7f090005;
        public static final int french_title=0x7f09000c;
        public static final int german_key=0x7f090006;
        public static final int german_title=0x7f09000d;
        public static final int hard=0x7f090011;
        public static final int japanese_key=0x7f090003;
        public static final int japanese_title=0x7f09000a;
        public static final int korean_key=0x7f090002;
        public static final int korean_title=0x7f090009;
        public static final int medium=0x7f090010;
        public static final int play_audio_title=0x7f090014;
        public static final int russia_key=0x7f090004;
        public static final int russia_title=0x7f09000b;
        public static final int simple_key=0x7f09000f;
        public static final int user_rank_title=0x7f090012;
    }
    public static final class style {
        public static final int msgradiobutton=0x7f0a0000;
        public static final int msgradiobutton2=0x7f0a0001;
        public static final int recog_score=0x7f0a0004;
        public static final int recog_source=0x7f0a0003;
        public static final int sentenceitem=0x7f0a0002;
        public static final int user_icon=0x7f0a0005;
        public static final int user_rank_number_style=0x7f0a0006;
        public static final int username_style=0x7f0a0007;
    }
    public static final class xml {
        public static final int baselist=0x7f050000;
        public static final int choose_lan2=0x7f050001;
        public static final int dialogview=0x7f050002;
        public static final int level=0x7f050003;
        public static final int main=0x7f050004;
        public static final int recmain=0x7f050005;
        public static final int sentenceitem=0x7f050006;
        public static final int useritem=0x7f050007;
        public static final int userrank=0x7f050008;
    }
}
