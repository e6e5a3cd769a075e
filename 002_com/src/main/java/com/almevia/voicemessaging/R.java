package com.almevia.voicemessaging;

public final class R {
    public static final class anim {
        public static final int anim_fade_in=0x7f040000;
        public static final int anim_fade_out=0x7f040001;
    }
    public static final class attr {
        /**  Custom attributes for customized wear typeface 
         */
        public static final int fontPath=0x7f010000;
        public static final int barColor=0x7f01001b;
        public static final int barSpinCycleTime=0x7f01001f;
        public static final int barWidth=0x7f010022;
        public static final int circleCrop=0x7f010019;
        public static final int circleRadius=0x7f010020;
        public static final int circle_border_color=0x7f010006;
        public static final int circle_border_width=0x7f010005;
        public static final int circle_color=0x7f010002;
        public static final int circle_padding=0x7f010007;
        public static final int circle_radius=0x7f010003;
        public static final int circle_radius_pressed=0x7f010004;
        public static final int circular_layout_gravity=0x7f010025;
        public static final int circular_text_size=0x7f010026;
        public static final int dotColor=0x7f01000d;
        public static final int dotColorSelected=0x7f01000e;
        public static final int dotFadeInDuration=0x7f010012;
        public static final int dotFadeOutDelay=0x7f010010;
        public static final int dotFadeOutDuration=0x7f010011;
        public static final int dotFadeWhenIdle=0x7f01000f;
        public static final int dotRadius=0x7f01000b;
        public static final int dotRadiusSelected=0x7f01000c;
        public static final int dotShadowColor=0x7f010013;
        public static final int dotShadowDx=0x7f010015;
        public static final int dotShadowDy=0x7f010016;
        public static final int dotShadowRadius=0x7f010014;
        public static final int dotSpacing=0x7f01000a;
        public static final int fillRadius=0x7f010021;
        public static final int imageAspectRatio=0x7f010018;
        public static final int imageAspectRatioAdjust=0x7f010017;
        public static final int layout_box=0x7f010001;
        public static final int progressIndeterminate=0x7f01001a;
        public static final int rectLayout=0x7f010023;
        public static final int rimColor=0x7f01001c;
        public static final int rimWidth=0x7f01001d;
        public static final int roundLayout=0x7f010024;
        public static final int shadow_width=0x7f010008;
        public static final int spinSpeed=0x7f01001e;
        public static final int update_interval=0x7f010009;
    }
    public static final class color {
        public static final int activity_photocapture_bottompanel=0x7f080000;
        public static final int activity_photocapture_toppanel=0x7f080001;
        public static final int black=0x7f080002;
        public static final int blue=0x7f080003;
        public static final int card_default_background=0x7f080004;
        public static final int common_action_bar_splitter=0x7f080005;
        public static final int common_black=0x7f080006;
        public static final int common_blue=0x7f080007;
        public static final int common_dark_blue= 0x7f080008;
        public static final int common_gray_for_background=0x7f080009;
        public static final int common_gray_for_text=0x7f08000a;
        public static final int common_signin_btn_dark_text_default=0x7f08000b;
        public static final int common_signin_btn_dark_text_disabled=0x7f08000c;
        public static final int common_signin_btn_dark_text_focused=0x7f08000d;
        public static final int common_signin_btn_dark_text_pressed= 0x7f08000e;
        public static final int common_signin_btn_default_background=0x7f08000f;
        public static final int common_signin_btn_light_text_default=0x7f080010;
        public static final int common_signin_btn_light_text_disabled=0x7f080011;
        public static final int common_signin_btn_light_text_focused=0x7f080012;
        public static final int common_signin_btn_light_text_pressed=0x7f080013;
        public static final int common_transparent_black=0x7f080014;
        public static final int common_white=0x7f080015;
        public static final int dark_blue=0x7f080016;
        public static final int dark_grey=0x7f080017;
        public static final int disabled_text_light=0x7f080018;
        public static final int dismiss_close=0x7f080019;
        public static final int dismiss_close_pressed=0x7f08001a;
        public static final int dismiss_overlay_bg=0x7f08001b;
        public static final int green=0x7f08001c;
        public static final int grey= 0x7f08001d;
        public static final int griditem_background=0x7f08001e;
        public static final int griditem_bottompanel_background=0x7f08001f;
        public static final int griditem_bottompanel_text=0x7f080020;
        public static final int griditem_dimeffect=0x7f080021;
        public static final int gridview_background=0x7f080022;
        public static final int letter_indication_background=0x7f080023;
        public static final int letter_indication_stroke=0x7f080024;
        public static final int letter_indication_text=0x7f080025;
        public static final int light_grey=0x7f080026;
        public static final int orange=0x7f080027;
        public static final int outline_color=0x7f080028;
        public static final int primary_text_dark=0x7f080029;
        public static final int primary_text_light=0x7f08002a;
        public static final int red=0x7f08002b;
        public static final int secondary_text_light=0x7f08002c;
        public static final int semitransparent_grey=0x7f08002d;
        public static final int transparent=0x7f08002e;
        public static final int white=0x7f08002f;
        public static final int common_signin_btn_text_dark =0x7f080030;
        public static final int common_signin_btn_text_light =0x7f080031;
    }
    public static final class dimen {
        public static final int activity_main_tabhost_bottombar_height=0x7f090000;
        public static final int activity_main_tabhost_bottombar_height_round=0x7f090001;
        public static final int activity_main_tabhost_bottombar_placeholder_height=0x7f090002;
        public static final int activity_main_tabhost_bottombar_placeholder_height_round=0x7f090003;
        public static final int activity_main_tabhost_tabbutton_height=0x7f090004;
        public static final int activity_main_tabhost_topbar_button_height=0x7f090005;
        public static final int activity_main_tabhost_topbar_button_width=0x7f090006;
        public static final int activity_main_tabhost_topbar_height=0x7f090007;
        public static final int card_content_padding_rect_top=0x7f090008;
        public static final int close_button_diameter=0x7f090009;
        public static final int dialog_internet_dropped_circle_progress_radius=0x7f09000a;
        public static final int dialog_sending_error_button_cancel=0x7f09000b;
        public static final int dialog_sending_error_button_retry=0x7f09000c;
        public static final int dialog_sending_error_button_retry_margin=0x7f09000d;
        public static final int dismiss_padding=0x7f09000e;
        public static final int fragment_contactitem_bottompanel_height=0x7f09000f;
        public static final int fragment_contactitem_bottompanel_text_size=0x7f090010;
        public static final int fragment_contactitem_cancelrecording_container_height=0x7f090011;
        public static final int fragment_contactitem_cancelrecording_container_width=0x7f090012;
        public static final int fragment_contactitem_imageview_cancelrecording_height=0x7f090013;
        public static final int fragment_contactitem_imageview_cancelrecording_width=0x7f090014;
        public static final int fragment_contactitem_touch_point_max_distance=0x7f090015;
        public static final int griditem_contacts_bottompanel_height=0x7f090016;
        public static final int griditem_contacts_bottompanel_text_size=0x7f090017;
        public static final int griditem_contacts_bottompanel_text_size_round=0x7f090018;
        public static final int griditem_contacts_loading_circle_radius=0x7f090019;    }
    public static final class drawable {
        public static final int animation_file_transfer=0x7f020000;
        public static final int card_background= 0x7f020001;
        public static final int card_frame= 0x7f020002;
        public static final int card_frame_pressed=0x7f020003;
        public static final int close_button=0x7f020004;
        public static final int common_full_open_on_phone=0x7f020005;
        public static final int common_ic_googleplayservices=0x7f020006;
        public static final int common_signin_btn_icon_dark=0x7f020007;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020008;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020009;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f02000a;
        public static final int common_signin_btn_icon_disabled_light=0x7f02000b;
        public static final int common_signin_btn_icon_focus_dark=0x7f02000c;
        public static final int common_signin_btn_icon_focus_light=0x7f02000d;
        public static final int common_signin_btn_icon_light=0x7f02000e;
        public static final int common_signin_btn_icon_normal_dark=0x7f02000f;
        public static final int common_signin_btn_icon_normal_light=0x7f020010;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020011;
        public static final int common_signin_btn_icon_pressed_light=0x7f020012;
        public static final int common_signin_btn_text_dark=0x7f020013;
        public static final int common_signin_btn_text_disabled_dark=0x7f020014;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020015;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020016;
        public static final int common_signin_btn_text_disabled_light=0x7f020017;
        public static final int common_signin_btn_text_focus_dark=0x7f020018;
        public static final int common_signin_btn_text_focus_light=0x7f020019;
        public static final int common_signin_btn_text_light=0x7f02001a;
        public static final int common_signin_btn_text_normal_dark=0x7f02001b;
        public static final int common_signin_btn_text_normal_light=0x7f02001c;
        public static final int common_signin_btn_text_pressed_dark=0x7f02001d;
        public static final int common_signin_btn_text_pressed_light=0x7f02001e;
        public static final int confirmation_animation=0x7f02001f;
        public static final int generic_confirmation_00163= 0x7f020020;
        public static final int generic_confirmation_00164= 0x7f020021;
        public static final int generic_confirmation_00165= 0x7f020022;
        public static final int generic_confirmation_00166= 0x7f020023;
        public static final int generic_confirmation_00167= 0x7f020024;
        public static final int generic_confirmation_00168= 0x7f020025;
        public static final int generic_confirmation_00169= 0x7f020026;
        public static final int generic_confirmation_00170= 0x7f020027;
        public static final int generic_confirmation_00171= 0x7f020028;
        public static final int generic_confirmation_00172= 0x7f020029;
        public static final int generic_confirmation_00173= 0x7f02002a;
        public static final int generic_confirmation_00174= 0x7f02002b;
        public static final int generic_confirmation_00175= 0x7f02002c;
        public static final int generic_confirmation_00185= 0x7f02002d;
        public static final int generic_confirmation_00186= 0x7f02002e;
        public static final int generic_confirmation_00187= 0x7f02002f;
        public static final int generic_confirmation_00188= 0x7f020030;
        public static final int generic_confirmation_00189= 0x7f020031;
        public static final int generic_confirmation_00190= 0x7f020032;
        public static final int generic_confirmation_00191= 0x7f020033;
        public static final int generic_confirmation_00192= 0x7f020034;
        public static final int generic_confirmation_00193= 0x7f020035;
        public static final int go_to_phone_00156=0x7f020036;
        public static final int go_to_phone_00157=0x7f020037;
        public static final int go_to_phone_00158=0x7f020038;
        public static final int go_to_phone_00159=0x7f020039;
        public static final int go_to_phone_00160=0x7f02003a;
        public static final int go_to_phone_00161=0x7f02003b;
        public static final int go_to_phone_00162=0x7f02003c;
        public static final int go_to_phone_00163=0x7f02003d;
        public static final int go_to_phone_00164=0x7f02003e;
        public static final int go_to_phone_00165=0x7f02003f;
        public static final int go_to_phone_00166=0x7f020040;
        public static final int go_to_phone_00167=0x7f020041;
        public static final int go_to_phone_00168=0x7f020042;
        public static final int go_to_phone_00169=0x7f020043;
        public static final int go_to_phone_00170=0x7f020044;
        public static final int go_to_phone_00171=0x7f020045;
        public static final int go_to_phone_00172=0x7f020046;
        public static final int go_to_phone_00173=0x7f020047;
        public static final int go_to_phone_00174=0x7f020048;
        public static final int go_to_phone_00175=0x7f020049;
        public static final int go_to_phone_00176=0x7f02004a;
        public static final int go_to_phone_00177=0x7f02004b;
        public static final int go_to_phone_00178=0x7f02004c;
        public static final int go_to_phone_00185=0x7f02004d;
        public static final int go_to_phone_00186=0x7f02004e;
        public static final int go_to_phone_00187=0x7f02004f;
        public static final int go_to_phone_00188=0x7f020050;
        public static final int go_to_phone_00189=0x7f020051;
        public static final int go_to_phone_00190=0x7f020052;
        public static final int go_to_phone_00191=0x7f020053;
        public static final int go_to_phone_00192=0x7f020054;
        public static final int go_to_phone_00193=0x7f020055;
        public static final int go_to_phone_00194=0x7f020056;
        public static final int go_to_phone_00195=0x7f020057;
        public static final int go_to_phone_00196=0x7f020058;
        public static final int go_to_phone_00197=0x7f020059;
        public static final int go_to_phone_00198=0x7f02005a;
        public static final int go_to_phone_00199=0x7f02005b;
        public static final int go_to_phone_00200=0x7f02005c;
        public static final int go_to_phone_00210=0x7f02005d;
        public static final int go_to_phone_00211=0x7f02005e;
        public static final int go_to_phone_00212=0x7f02005f;
        public static final int go_to_phone_00213=0x7f020060;
        public static final int go_to_phone_00214=0x7f020061;
        public static final int go_to_phone_00215=0x7f020062;
        public static final int go_to_phone_00216=0x7f020063;
        public static final int go_to_phone_00217=0x7f020064;
        public static final int go_to_phone_00218=0x7f020065;
        public static final int go_to_phone_00219=0x7f020066;
        public static final int go_to_phone_00220=0x7f020067;
        public static final int go_to_phone_00221=0x7f020068;
        public static final int go_to_phone_00222=0x7f020069;
        public static final int go_to_phone_00223=0x7f02006a;
        public static final int go_to_phone_00224=0x7f02006b;
        public static final int go_to_phone_animation=0x7f02006c;
        public static final int ic_back=0x7f02006d;
        public static final int ic_back_black=0x7f02006e;
        public static final int ic_back_blue_rec=0x7f02006f;
        public static final int ic_back_large=0x7f020070;
        public static final int ic_blue_triangle=0x7f020071;
        public static final int ic_cancel=0x7f020072;
        public static final int ic_cancel_recording=0x7f020073;
        public static final int ic_database=0x7f020074;
        public static final int ic_delete_ms=0x7f020075;
        public static final int ic_done=0x7f020076;
        public static final int ic_done_large=0x7f020077;
        public static final int ic_favorite=0x7f020078;
        public static final int ic_file_transfer1=0x7f020079;
        public static final int ic_file_transfer2=0x7f02007a;
        public static final int ic_file_transfer3=0x7f02007b;
        public static final int ic_file_transfer4=0x7f02007c;
        public static final int ic_full_cancel=0x7f02007d;
        public static final int ic_full_sad=0x7f02007e;
        public static final int ic_greater_than=0x7f02007f;
        public static final int ic_image_message_photo=0x7f020080;
        public static final int ic_image_photo_message_tranparent=0x7f020081;
        public static final int ic_launcher=0x7f020082;
        public static final int ic_next=0x7f020083;
        public static final int ic_no_avatar=0x7f020084;
        public static final int ic_phone=0x7f020085;
        public static final int ic_play=0x7f020086;
        public static final int ic_plusone_medium_off_client=0x7f020087;
        public static final int ic_plusone_small_off_client=0x7f020088;
        public static final int ic_plusone_standard_off_client=0x7f020089;
        public static final int ic_plusone_tall_off_client=0x7f02008a;
        public static final int ic_recent=0x7f02008b;
        public static final int ic_record_small=0x7f02008c;
        public static final int ic_replay=0x7f02008d;
        public static final int ic_replay_message_photo=0x7f02008e;
        public static final int ic_send_cancel=0x7f02008f;
        public static final int ic_send_retry=0x7f020090;
        public static final int ic_server=0x7f020091;
        public static final int ic_unread_message=0x7f020092;
        public static final int ic_voice_message=0x7f020093;
        public static final int ic_voice_message_transparent=0x7f020094;
        public static final int ic_watch=0x7f020095;
        public static final int ic_world=0x7f020096;
        public static final int logo_small_trans=0x7f020097;
        public static final int progress_mess_photo=0x7f020098;
        public static final int selector_common_button=0x7f020099;
        public static final int selector_tabbutton=0x7f02009a;
        public static final int selector_topbutton=0x7f02009b;
        public static final int shape_common_toast=0x7f02009c;
        public static final int shape_lettter_indication_frame=0x7f02009d;
    }
    public static final class id {
        public static final int action_error=0x7f0b001a;
        public static final int action_success=0x7f0b001c;
        public static final int activity_main_tabhost_bodycontent=0x7f0b000c;
        public static final int activity_main_tabhost_bottombar=0x7f0b000f;
        public static final int activity_main_tabhost_bottombar_placeholder=0x7f0b000d;
        public static final int activity_main_tabhost_fragmentcontainer=0x7f0b000e;
        public static final int activity_main_tabhost_tabbutton_favorite=0x7f0b0011;
        public static final int activity_main_tabhost_tabbutton_recent=0x7f0b0013;
        public static final int activity_main_tabhost_tabbutton_recent_flashlight=0x7f0b0014;
        public static final int activity_main_tabhost_tabbutton_topicon_favorite=0x7f0b0010;
        public static final int activity_main_tabhost_tabbutton_topicon_recent=0x7f0b0012;
        public static final int activity_sync_contact_image_database=0x7f0b0018;
        public static final int activity_sync_contact_image_logo=0x7f0b0015;
        public static final int activity_sync_contact_image_phone=0x7f0b0016;
        public static final int activity_sync_contact_image_transfer_animation=0x7f0b0017;
        public static final int adjust_height=0x7f0b0005;
        public static final int adjust_width=0x7f0b0006;
        public static final int all=0x7f0b0000;
        public static final int animation=0x7f0b001d;
        public static final int bottom=0x7f0b0001;
        public static final int center=0x7f0b0008;
        public static final int center_horizontal=0x7f0b0009;
        public static final int center_vertical=0x7f0b000a;
        public static final int dialog_internet_dropped_circle_progress=0x7f0b001f;
        public static final int dialog_sending_error_button_cancel=0x7f0b0021;
        public static final int dialog_sending_error_button_retry=0x7f0b0020;
        public static final int dismiss_overlay_button=0x7f0b0023;
        public static final int dismiss_overlay_explain=0x7f0b0022;
        public static final int error_message=0x7f0b001b;
        public static final int fragment_contactlist_gridview_contacts=0x7f0b0024;
        public static final int fragment_favorites_contactlist_fragment_container=0x7f0b0025;
        public static final int fragment_recent_contactlist_fragment_container=0x7f0b0026;
        public static final int griditem_contacts_circle_progress=0x7f0b0033;
        public static final int griditem_contacts_imageview_contactimage=0x7f0b0027;
        public static final int griditem_contacts_imageview_dimeffect=0x7f0b0032;
        public static final int griditem_contacts_incomingvoicemessage_container=0x7f0b002c;
        public static final int griditem_contacts_incomingvoicemessage_count=0x7f0b002e;
        public static final int griditem_contacts_incomingvoicemessage_icon=0x7f0b002d;
        public static final int griditem_contacts_play_icon=0x7f0b002a;
        public static final int griditem_contacts_record_icon=0x7f0b0028;
        public static final int griditem_contacts_replay_icon=0x7f0b002b;
        public static final int griditem_contacts_textview_contactname=0x7f0b0030;
        public static final int griditem_contacts_textview_countdown=0x7f0b0029;
        public static final int griditem_contacts_textview_label=0x7f0b0031;
        public static final int griditem_contacts_unreadsentmessage_icon=0x7f0b002f;
        public static final int img_btn_exit_mess_photo=0x7f0b0036;
        public static final int img_btn_replay=0x7f0b0037;
        public static final int img_message_photo=0x7f0b0034;
        public static final int left=0x7f0b0002;
        public static final int message=0x7f0b001e;
        public static final int none=0x7f0b0007;
        public static final int prg_mess_photo=0x7f0b0035;
        public static final int right=0x7f0b0003;
        public static final int text=0x7f0b0039;
        public static final int title=0x7f0b0038;
        public static final int toast_custom_tvText=0x7f0b0019;
        public static final int top=0x7f0b0004;
        public static final int watch_view_stub=0x7f0b000b;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0a0000;
        public static final int numColumn=0x7f0a0001;    }
    public static final class layout {
        public static final int activity_load=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_main_uni=0x7f030002;
        public static final int activity_sync_contact=0x7f030003;
        public static final int common_toast_layout=0x7f030004;
        public static final int confirmation_activity_layout=0x7f030005;
        public static final int dialog_dim_display=0x7f030006;
        public static final int dialog_internet_dropped=0x7f030007;
        public static final int dialog_message_photo=0x7f030008;
        public static final int dialog_sending_error=0x7f030009;
        public static final int dismiss_overlay=0x7f03000a;
        public static final int fragment_contactlist=0x7f03000b;
        public static final int fragment_favorites=0x7f03000c;
        public static final int fragment_recent=0x7f03000d;
        public static final int header_for_round=0x7f03000e;
        public static final int item_contact=0x7f03000f;
        public static final int item_contact_round=0x7f030010;
        public static final int rect_activity_main=0x7f030011;
        public static final int rect_dialog_message_photo=0x7f030012;
        public static final int round_activity_main=0x7f030013;
        public static final int round_dialog_message_photo=0x7f030014;
        public static final int watch_card_content=0x7f030015;
    }
    public static final class raw {
        public static final int cancel= 0x7f050000;
        public static final int gtm_analytics= 0x7f050001;
        public static final int record_start= 0x7f050002;
        public static final int record_stop= 0x7f050003;
    }
    public static final class string {
        public static final int app_name=0x7f06001c;
        public static final int common_android_wear_notification_needs_update_text=0x7f060000;
        public static final int common_android_wear_update_text=0x7f060001;
        public static final int common_android_wear_update_title=0x7f060002;
        public static final int common_google_play_services_enable_button=0x7f060003;
        public static final int common_google_play_services_enable_text=0x7f060004;
        public static final int common_google_play_services_enable_title=0x7f060005;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f060006;
        public static final int common_google_play_services_install_button=0x7f060007;
        public static final int common_google_play_services_install_text_phone=0x7f060008;
        public static final int common_google_play_services_install_text_tablet=0x7f060009;
        public static final int common_google_play_services_install_title=0x7f06000a;
        public static final int common_google_play_services_invalid_account_text=0x7f06000b;
        public static final int common_google_play_services_invalid_account_title=0x7f06000c;
        public static final int common_google_play_services_needs_enabling_title=0x7f06000d;
        public static final int common_google_play_services_network_error_text=0x7f06000e;
        public static final int common_google_play_services_network_error_title=0x7f06000f;
        public static final int common_google_play_services_notification_needs_installation_title=0x7f060010;
        public static final int common_google_play_services_notification_needs_update_title=0x7f060011;
        public static final int common_google_play_services_notification_ticker=0x7f060012;
        public static final int common_google_play_services_unknown_issue=0x7f060013;
        public static final int common_google_play_services_unsupported_text=0x7f060014;
        public static final int common_google_play_services_unsupported_title=0x7f060015;
        public static final int common_google_play_services_update_button=0x7f060016;
        public static final int common_google_play_services_update_text=0x7f060017;
        public static final int common_google_play_services_update_title=0x7f060018;
        public static final int common_open_on_phone=0x7f060019;
        public static final int common_signin_button_text=0x7f06001a;
        public static final int common_signin_button_text_long=0x7f06001b;
        public static final int localize_language=0x7f06001d;
        public static final int version_name=0x7f06001e;
    }
    public static final class style {
        public static final int CardText=0x7f070000;
        public static final int CardTitle=0x7f070001;
        public static final int DismissOverlayText=0x7f070002;
        public static final int DotsPageIndicatorStyle=0x7f070003;
        public static final int TextAppearance_Wearable_Large=0x7f070004;
        public static final int TextAppearance_Wearable_Medium=0x7f070005;
        public static final int TextAppearance_Wearable_Small=0x7f070006;
        public static final int TextView_Large=0x7f070007;
        public static final int TextView_Large_Light=0x7f070008;
        public static final int TextView_Medium=0x7f070009;
        public static final int TextView_Medium_Light=0x7f07000a;
        public static final int TextView_Small=0x7f07000b;
        public static final int TextView_Small_Light=0x7f07000c;
        public static final int Theme_Wearable=0x7f07000d;
        public static final int Theme_Wearable_Modal=0x7f07000e;
        public static final int CommonDialogAnimation=0x7f07000f;
    }
    public static final class styleable {
        /**  Attributes that can be used with a BoxInsetLayout 
     Includes these Attributes:
<p>
    <ul>
      <ol>{@link #BoxInsetLayout_Layout_layout_box}</ol>
    </ul>
     */
        public static final int[] BoxInsetLayout_Layout={
            0x7f010001
        };
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#layout_box}
  attribute's value can be found in the {@link #BoxInsetLayout_Layout} array.
  @attr description
  @android.support.wearable.R:attr name="layout_box"
        */
        public static final int BoxInsetLayout_Layout_layout_box=0;
        /**  Attributes that can be used with a CircledImageView 
     Includes these Attributes:
<p>
    <ul>
      <ol>{@link #CircledImageView_android_src}</ol>
      <ol>{@link #CircledImageView_circle_border_color}</ol>
      <ol>{@link #CircledImageView_circle_border_width}</ol>
      <ol>{@link #CircledImageView_circle_color}</ol>
      <ol>{@link #CircledImageView_circle_padding}</ol>
      <ol>{@link #CircledImageView_circle_radius}</ol>
      <ol>{@link #CircledImageView_circle_radius_pressed}</ol>
      <ol>{@link #CircledImageView_shadow_width}</ol>
    </ul>
     */
        public static final int[] CircledImageView={
            0x01010119, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008
        };
        /**
  <p>This symbol is the offset where the {@link android.R.attr#src}
  attribute's value can be found in the {@link #CircledImageView} array.
  @attr description
  @android:attr name="src"
        */
        public static final int CircledImageView_android_src=0;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#circle_border_color}
  attribute's value can be found in the {@link #CircledImageView} array.
  @attr description
  @android.support.wearable.R:attr name="circle_border_color"
        */
        public static final int CircledImageView_circle_border_color=5;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#circle_border_width}
  attribute's value can be found in the {@link #CircledImageView} array.
  @attr description
  @android.support.wearable.R:attr name="circle_border_width"
        */
        public static final int CircledImageView_circle_border_width=4;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#circle_color}
  attribute's value can be found in the {@link #CircledImageView} array.
  @attr description
  @android.support.wearable.R:attr name="circle_color"
        */
        public static final int CircledImageView_circle_color=1;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#circle_padding}
  attribute's value can be found in the {@link #CircledImageView} array.
  @attr description
  @android.support.wearable.R:attr name="circle_padding"
        */
        public static final int CircledImageView_circle_padding=6;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#circle_radius}
  attribute's value can be found in the {@link #CircledImageView} array.
  @attr description
  @android.support.wearable.R:attr name="circle_radius"
        */
        public static final int CircledImageView_circle_radius=2;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#circle_radius_pressed}
  attribute's value can be found in the {@link #CircledImageView} array.
  @attr description
  @android.support.wearable.R:attr name="circle_radius_pressed"
        */
        public static final int CircledImageView_circle_radius_pressed=3;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#shadow_width}
  attribute's value can be found in the {@link #CircledImageView} array.
  @attr description
  @android.support.wearable.R:attr name="shadow_width"
        */
        public static final int CircledImageView_shadow_width=7;
        /**  Attributes that can be used with a DelayedConfirmationView 
     Includes these Attributes:
<p>
    <ul>
      <ol>{@link #DelayedConfirmationView_update_interval}</ol>
    </ul>
     */
        public static final int[] DelayedConfirmationView={
            0x7f010009
        };
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#update_interval}
  attribute's value can be found in the {@link #DelayedConfirmationView} array.
  @attr description
  @android.support.wearable.R:attr name="update_interval"
        */
        public static final int DelayedConfirmationView_update_interval=0;
        /**  Attributes that can be used with a DotsPageIndicator 
     Includes these Attributes:
<p>
    <ul>
      <ol>{@link #DotsPageIndicator_dotColor}</ol>
      <ol>{@link #DotsPageIndicator_dotColorSelected}</ol>
      <ol>{@link #DotsPageIndicator_dotFadeInDuration}</ol>
      <ol>{@link #DotsPageIndicator_dotFadeOutDelay}</ol>
      <ol>{@link #DotsPageIndicator_dotFadeOutDuration}</ol>
      <ol>{@link #DotsPageIndicator_dotFadeWhenIdle}</ol>
      <ol>{@link #DotsPageIndicator_dotRadius}</ol>
      <ol>{@link #DotsPageIndicator_dotRadiusSelected}</ol>
      <ol>{@link #DotsPageIndicator_dotShadowColor}</ol>
      <ol>{@link #DotsPageIndicator_dotShadowDx}</ol>
      <ol>{@link #DotsPageIndicator_dotShadowDy}</ol>
      <ol>{@link #DotsPageIndicator_dotShadowRadius}</ol>
      <ol>{@link #DotsPageIndicator_dotSpacing}</ol>
    </ul>
     */
        public static final int[] DotsPageIndicator={
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
            0x7f010016
        };
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#dotColor}
  attribute's value can be found in the {@link #DotsPageIndicator} array.
  @attr description
  @android.support.wearable.R:attr name="dotColor"
        */
        public static final int DotsPageIndicator_dotColor=3;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#dotColorSelected}
  attribute's value can be found in the {@link #DotsPageIndicator} array.
  @attr description
  @android.support.wearable.R:attr name="dotColorSelected"
        */
        public static final int DotsPageIndicator_dotColorSelected=4;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#dotFadeInDuration}
  attribute's value can be found in the {@link #DotsPageIndicator} array.
  @attr description
  @android.support.wearable.R:attr name="dotFadeInDuration"
        */
        public static final int DotsPageIndicator_dotFadeInDuration=8;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#dotFadeOutDelay}
  attribute's value can be found in the {@link #DotsPageIndicator} array.
  @attr description
  @android.support.wearable.R:attr name="dotFadeOutDelay"
        */
        public static final int DotsPageIndicator_dotFadeOutDelay=6;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#dotFadeOutDuration}
  attribute's value can be found in the {@link #DotsPageIndicator} array.
  @attr description
  @android.support.wearable.R:attr name="dotFadeOutDuration"
        */
        public static final int DotsPageIndicator_dotFadeOutDuration=7;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#dotFadeWhenIdle}
  attribute's value can be found in the {@link #DotsPageIndicator} array.
  @attr description
  @android.support.wearable.R:attr name="dotFadeWhenIdle"
        */
        public static final int DotsPageIndicator_dotFadeWhenIdle=5;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#dotRadius}
  attribute's value can be found in the {@link #DotsPageIndicator} array.
  @attr description
  @android.support.wearable.R:attr name="dotRadius"
        */
        public static final int DotsPageIndicator_dotRadius=1;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#dotRadiusSelected}
  attribute's value can be found in the {@link #DotsPageIndicator} array.
  @attr description
  @android.support.wearable.R:attr name="dotRadiusSelected"
        */
        public static final int DotsPageIndicator_dotRadiusSelected=2;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#dotShadowColor}
  attribute's value can be found in the {@link #DotsPageIndicator} array.
  @attr description
  @android.support.wearable.R:attr name="dotShadowColor"
        */
        public static final int DotsPageIndicator_dotShadowColor=9;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#dotShadowDx}
  attribute's value can be found in the {@link #DotsPageIndicator} array.
  @attr description
  @android.support.wearable.R:attr name="dotShadowDx"
        */
        public static final int DotsPageIndicator_dotShadowDx=11;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#dotShadowDy}
  attribute's value can be found in the {@link #DotsPageIndicator} array.
  @attr description
  @android.support.wearable.R:attr name="dotShadowDy"
        */
        public static final int DotsPageIndicator_dotShadowDy=12;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#dotShadowRadius}
  attribute's value can be found in the {@link #DotsPageIndicator} array.
  @attr description
  @android.support.wearable.R:attr name="dotShadowRadius"
        */
        public static final int DotsPageIndicator_dotShadowRadius=10;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#dotSpacing}
  attribute's value can be found in the {@link #DotsPageIndicator} array.
  @attr description
  @android.support.wearable.R:attr name="dotSpacing"
        */
        public static final int DotsPageIndicator_dotSpacing=0;
        /**  Attributes that can be used with a ImageView 
         Includes these Attributes:
<p>
            <ul>
             <ol>{@link #LoadingImageView_circleCrop}</ol>
             <ol>{@link #LoadingImageView_imageAspectRatio}</ol>
             <ol>{@link #LoadingImageView_imageAspectRatioAdjust}</ol>
            </ul>
         */
        public static final int[] LoadingImageView = {
                0x7f010017, 0x7f010018, 0x7f010019
        };
        /**
        <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#circleCrop}
        attribute's value can be found in the {@link #LoadingImageView} array.
        @attr description
        @android.support.wearable.R:attr name="circleCrop"
         */
        public static final int LoadingImageView_circleCrop = 2;
        /**
        <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#imageAspectRatio}
        attribute's value can be found in the {@link #LoadingImageView} array.
        @attr description
        @android.support.wearable.R:attr name="imageAspectRatio"
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
        <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#imageAspectRatioAdjust}
        attribute's value can be found in the {@link #LoadingImageView} array.
        @attr description
        @android.support.wearable.R:attr name="imageAspectRatioAdjust"
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /**  Attributes that can be used with a ProgressWheel 
     Includes these Attributes:
<p>
    <ul>
      <ol>{@link #ProgressWheel_barColor}</ol>
      <ol>{@link #ProgressWheel_barSpinCycleTime}</ol>
      <ol>{@link #ProgressWheel_barWidth}</ol>
      <ol>{@link #ProgressWheel_circleRadius}</ol>
      <ol>{@link #ProgressWheel_fillRadius}</ol>
      <ol>{@link #ProgressWheel_progressIndeterminate}</ol>
      <ol>{@link #ProgressWheel_rimColor}</ol>
      <ol>{@link #ProgressWheel_rimWidth}</ol>
      <ol>{@link #ProgressWheel_spinSpeed}</ol>
    </ul>
     */
        public static final int[] ProgressWheel={
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
            0x7f010022
        };
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#barColor}
  attribute's value can be found in the {@link #ProgressWheel} array.
  @attr description
  @android.support.wearable.R:attr name="barColor"
        */
        public static final int ProgressWheel_barColor=1;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#barSpinCycleTime}
  attribute's value can be found in the {@link #ProgressWheel} array.
  @attr description
  @android.support.wearable.R:attr name="barSpinCycleTime"
        */
        public static final int ProgressWheel_barSpinCycleTime=5;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#barWidth}
  attribute's value can be found in the {@link #ProgressWheel} array.
  @attr description
  @android.support.wearable.R:attr name="barWidth"
        */
        public static final int ProgressWheel_barWidth=8;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#circleRadius}
  attribute's value can be found in the {@link #ProgressWheel} array.
  @attr description
  @android.support.wearable.R:attr name="circleRadius"
        */
        public static final int ProgressWheel_circleRadius=6;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#fillRadius}
  attribute's value can be found in the {@link #ProgressWheel} array.
  @attr description
  @android.support.wearable.R:attr name="fillRadius"
        */
        public static final int ProgressWheel_fillRadius=7;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#progressIndeterminate}
  attribute's value can be found in the {@link #ProgressWheel} array.
  @attr description
  @android.support.wearable.R:attr name="progressIndeterminate"
        */
        public static final int ProgressWheel_progressIndeterminate=0;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#rimColor}
  attribute's value can be found in the {@link #ProgressWheel} array.
  @attr description
  @android.support.wearable.R:attr name="rimColor"
        */
        public static final int ProgressWheel_rimColor=2;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#rimWidth}
  attribute's value can be found in the {@link #ProgressWheel} array.
  @attr description
  @android.support.wearable.R:attr name="rimWidth"
        */
        public static final int ProgressWheel_rimWidth=3;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#spinSpeed}
  attribute's value can be found in the {@link #ProgressWheel} array.
  @attr description
  @android.support.wearable.R:attr name="spinSpeed"
        */
        public static final int ProgressWheel_spinSpeed=4;
        /**  Attributes that can be used with a WatchViewStub 
     Includes these Attributes:
<p>
    <ul>
      <ol>{@link #WatchViewStub_rectLayout}</ol>
      <ol>{@link #WatchViewStub_roundLayout}</ol>
    </ul>
     */
        public static final int[] WatchViewStub = {
                0x7f010023, 0x7f010024
        };
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#rectLayout}
  attribute's value can be found in the {@link #WatchViewStub} array.
  @attr description
  @android.support.wearable.R:attr name="rectLayout"
        */
        public static final int WatchViewStub_rectLayout=0;
        /**
  <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#roundLayout}
  attribute's value can be found in the {@link #WatchViewStub} array.
  @attr description
  @android.support.wearable.R:attr name="roundLayout"
        */
        public static final int WatchViewStub_roundLayout=1;
        /**  Attributes that can be used with a WearableHeaderTextView 
         Includes these Attributes:
<p>
            <ul>
             <ol>{@link #WearableHeaderTextView_circular_layout_gravity}</ol>
             <ol>{@link #WearableHeaderTextView_circular_text_size}</ol>
            </ul>
         */
        public static final int[] WearableHeaderTextView = {
                0x7f010025, 0x7f010026
        };
        /**
        <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#circular_layout_gravity}
        attribute's value can be found in the {@link #WearableHeaderTextView} array.
        @attr description
        @android.support.wearable.R:attr name="circular_layout_gravity"
         */
        public static final int WearableHeaderTextView_circular_layout_gravity = 0;
        /**
        <p>This symbol is the offset where the {@link com.almevia.voicemessaging.R.attr#circular_text_size}
        attribute's value can be found in the {@link #WearableHeaderTextView} array.
        @attr description
        @android.support.wearable.R:attr name="circular_text_size"
         */
        public static final int WearableHeaderTextView_circular_text_size = 1;
    }
}
