package com.talsatix;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int add_svg_43330b = 2131230839;
    public static int add_svg_618e30 = 2131230840;
    public static int add_svg_82df90 = 2131230841;
    public static int addsqure_svg_5f32b4 = 2131230842;
    public static int anoucement_svg_3a57e5 = 2131230843;
    public static int arrowbox_svg_b4dea4 = 2131230844;
    public static int avataredit_svg_e616ee = 2131230846;
    public static int avatarupload_svg_e664e3 = 2131230847;
    public static int back_svg_608dae = 2131230850;
    public static int backtostore_svg_189d19 = 2131230851;
    public static int check_svg_1aa585 = 2131230860;
    public static int check_svg_930adc = 2131230861;
    public static int checked_svg_51910e = 2131230862;
    public static int checked_svg_649144 = 2131230863;
    public static int close_svg_8d5421 = 2131230864;
    public static int closecircle_svg_8a6650 = 2131230865;
    public static int copy_svg_eb4955 = 2131230887;
    public static int copy_white_svg_63093f = 2131230888;
    public static int default_svg_19a215 = 2131230889;
    public static int defaultavatar_svg_edacc8 = 2131230890;
    public static int delete_svg_6df40a = 2131230891;
    public static int delete_white_svg_328be5 = 2131230892;
    public static int down_svg_6e24e6 = 2131230898;
    public static int edit_svg_75562a = 2131230899;
    public static int email_svg_3538e8 = 2131230900;
    public static int emailactive_svg_d16597 = 2131230901;
    public static int faq_svg_851c3c = 2131230998;
    public static int grayadd_svg_b4a5d5 = 2131231002;
    public static int left_svg_581c47 = 2131231017;
    public static int lock_svg_3e6e6b = 2131231018;
    public static int minus_svg_06c00e = 2131231049;
    public static int minus_svg_984496 = 2131231050;
    public static int node_modules_bang88_reactnativeultimatelistview_src_downarrow = 2131231089;
    public static int node_modules_reactnativecalendars_src_calendar_img_next = 2131231090;
    public static int node_modules_reactnativecalendars_src_calendar_img_previous = 2131231091;
    public static int node_modules_reactnativecalendars_src_img_down = 2131231092;
    public static int node_modules_reactnativecalendars_src_img_up = 2131231093;
    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_arrowdown = 2131231094;
    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_arrowup = 2131231095;
    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_close = 2131231096;
    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_tick = 2131231097;
    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_arrowdown = 2131231098;
    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_arrowup = 2131231099;
    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_close = 2131231100;
    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_tick = 2131231101;
    public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131231102;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131231103;
    public static int post_svg_765ba3 = 2131231306;
    public static int primary_svg_e219dd = 2131231307;
    public static int question_svg_7f082c = 2131231308;
    public static int radio_svg_930adc = 2131231309;
    public static int radioactive_svg_51910e = 2131231310;
    public static int rn_edit_text_material = 2131231313;
    public static int scan_svg_eb6042 = 2131231314;
    public static int sortdisabled_svg_917b0c = 2131231319;
    public static int sortdrag_svg_7162bf = 2131231320;
    public static int sortnormal_svg_467690 = 2131231321;
    public static int src_assets_image_distributionicon = 2131231323;
    public static int src_assets_image_logo = 2131231324;
    public static int src_assets_image_menutool_more = 2131231325;
    public static int src_assets_svg_notify_close = 2131231326;
    public static int src_components_modal_images_close = 2131231327;
    public static int src_images_ad = 2131231328;
    public static int src_images_cart_address = 2131231329;
    public static int src_images_cart_addressfooterline = 2131231330;
    public static int src_images_defaultavatar = 2131231331;
    public static int src_images_del = 2131231332;
    public static int src_images_edit = 2131231333;
    public static int src_images_fa_rater_active = 2131231334;
    public static int src_images_fa_rater_default = 2131231335;
    public static int src_images_fetchstatus_address_empty = 2131231336;
    public static int src_images_fetchstatus_cart_empty = 2131231337;
    public static int src_images_fetchstatus_cart_nologin = 2131231338;
    public static int src_images_fetchstatus_collect_empty = 2131231339;
    public static int src_images_fetchstatus_coupon_empty = 2131231340;
    public static int src_images_fetchstatus_emptyorder = 2131231341;
    public static int src_images_fetchstatus_evaluate_empty = 2131231342;
    public static int src_images_fetchstatus_gift_empty = 2131231343;
    public static int src_images_fetchstatus_goods_empty = 2131231344;
    public static int src_images_fetchstatus_imageunfocused = 2131231345;
    public static int src_images_fetchstatus_inout_empty = 2131231346;
    public static int src_images_fetchstatus_message_empty = 2131231347;
    public static int src_images_fetchstatus_networkimageerror = 2131231348;
    public static int src_images_fetchstatus_note_empty = 2131231349;
    public static int src_images_fetchstatus_order_empty = 2131231350;
    public static int src_images_fetchstatus_search_empty = 2131231351;
    public static int src_images_fetchstatus_topic_empty = 2131231352;
    public static int src_images_goods_nb = 2131231353;
    public static int src_images_goodsdetail_add = 2131231354;
    public static int src_images_goodsdetail_add_dis = 2131231355;
    public static int src_images_goodsdetail_cart = 2131231356;
    public static int src_images_goodsdetail_collect = 2131231357;
    public static int src_images_goodsdetail_collected = 2131231358;
    public static int src_images_goodsdetail_headerleft = 2131231359;
    public static int src_images_goodsdetail_kefu = 2131231360;
    public static int src_images_goodsdetail_sub = 2131231361;
    public static int src_images_goodsdetail_sub_dis = 2131231362;
    public static int src_images_location_location = 2131231363;
    public static int src_images_order_buyeraddress = 2131231364;
    public static int src_images_order_customerservice = 2131231365;
    public static int src_images_order_orderstatesuccess = 2131231366;
    public static int src_images_order_orderstatewait = 2131231367;
    public static int src_images_pay_balance = 2131231368;
    public static int src_images_pay_wechat = 2131231369;
    public static int src_images_ranking_1 = 2131231370;
    public static int src_images_ranking_2 = 2131231371;
    public static int src_images_ranking_3 = 2131231372;
    public static int src_images_refund_refundtype1 = 2131231373;
    public static int src_images_refund_refundtype2 = 2131231374;
    public static int src_images_searchactive = 2131231375;
    public static int src_images_seckilldetail_headerleft = 2131231376;
    public static int src_images_success = 2131231377;
    public static int src_images_triangle_botactive = 2131231378;
    public static int src_images_triangle_botnormal = 2131231379;
    public static int src_images_triangle_topactive = 2131231380;
    public static int src_images_triangle_topnormal = 2131231381;
    public static int src_images_user_female = 2131231382;
    public static int src_images_user_male = 2131231383;
    public static int src_images_video_cancelfull = 2131231384;
    public static int src_images_video_full = 2131231385;
    public static int src_images_video_play = 2131231386;
    public static int src_images_video_stop1 = 2131231387;
    public static int src_images_video_stop2 = 2131231388;
    public static int src_pages_checkin_components_share_images_timeline = 2131231389;
    public static int src_pages_checkin_components_share_images_wechat = 2131231390;
    public static int src_pages_goods_assets_hongbao = 2131231391;
    public static int src_pages_goods_assets_zanwei = 2131231392;
    public static int src_pages_goods_components_security_security = 2131231393;
    public static int src_pages_order_components_share_sharetitle = 2131231394;
    public static int src_pages_order_offline_components_mapnavigation = 2131231395;
    public static int src_pages_order_package_components_package = 2131231396;
    public static int src_pages_page_components_minilive_layout_images_bg = 2131231397;
    public static int src_pages_page_components_minilive_layout_images_live = 2131231398;
    public static int src_pages_pointsexchange_assets_hongbao = 2131231399;
    public static int src_pages_seckill_assets_hongbao = 2131231400;
    public static int tel_svg_e37a0e = 2131231401;
    public static int telactive_svg_3cf246 = 2131231402;
    public static int type1_svg_ef0cef = 2131231407;
    public static int type2_svg_c0b612 = 2131231408;
    public static int ui_src_components_notification_fail = 2131231409;
    public static int upload_svg_83eb3a = 2131231410;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131427397;
    public static int react_native_inspector_proxy_port = 2131427398;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131689472;
    public static int ic_launcher_round = 2131689473;
  }

  public static final class raw {
    private raw() {}

    public static int src_assets_svg_add = 2131820546;
    public static int src_assets_svg_addsqure = 2131820547;
    public static int src_assets_svg_anoucement = 2131820548;
    public static int src_assets_svg_arrowbox = 2131820549;
    public static int src_assets_svg_avataredit = 2131820550;
    public static int src_assets_svg_avatarupload = 2131820551;
    public static int src_assets_svg_back = 2131820552;
    public static int src_assets_svg_backtostore = 2131820553;
    public static int src_assets_svg_check = 2131820554;
    public static int src_assets_svg_checked = 2131820555;
    public static int src_assets_svg_close = 2131820556;
    public static int src_assets_svg_closecircle = 2131820557;
    public static int src_assets_svg_copy = 2131820558;
    public static int src_assets_svg_copywhite = 2131820559;
    public static int src_assets_svg_defaultavatar = 2131820560;
    public static int src_assets_svg_delete = 2131820561;
    public static int src_assets_svg_deletewhite = 2131820562;
    public static int src_assets_svg_down = 2131820563;
    public static int src_assets_svg_edit = 2131820564;
    public static int src_assets_svg_email = 2131820565;
    public static int src_assets_svg_emailactive = 2131820566;
    public static int src_assets_svg_faq = 2131820567;
    public static int src_assets_svg_grayadd = 2131820568;
    public static int src_assets_svg_left = 2131820569;
    public static int src_assets_svg_lock = 2131820570;
    public static int src_assets_svg_notification_type1 = 2131820571;
    public static int src_assets_svg_notification_type2 = 2131820572;
    public static int src_assets_svg_notify_default = 2131820573;
    public static int src_assets_svg_notify_primary = 2131820574;
    public static int src_assets_svg_post = 2131820575;
    public static int src_assets_svg_question = 2131820576;
    public static int src_assets_svg_radio = 2131820577;
    public static int src_assets_svg_radioactive = 2131820578;
    public static int src_assets_svg_scan = 2131820579;
    public static int src_assets_svg_sortdisabled = 2131820580;
    public static int src_assets_svg_sortdrag = 2131820581;
    public static int src_assets_svg_sortnormal = 2131820582;
    public static int src_assets_svg_stepper_large_add = 2131820583;
    public static int src_assets_svg_stepper_large_minus = 2131820584;
    public static int src_assets_svg_stepper_middle_add = 2131820585;
    public static int src_assets_svg_stepper_middle_minus = 2131820586;
    public static int src_assets_svg_tel = 2131820587;
    public static int src_assets_svg_telactive = 2131820588;
    public static int src_assets_svg_upload = 2131820589;
    public static int src_ui_radio_svg_check = 2131820590;
    public static int src_ui_radio_svg_checked = 2131820591;
  }

  public static final class string {
    private string() {}

    public static int AGREEMENT_URL = 2131886080;
    public static int API_SERVER = 2131886081;
    public static int APP_DOWNLOAD_URL = 2131886082;
    public static int PRIVACY_URL = 2131886084;
    public static int SENTRY_DEBUG = 2131886085;
    public static int SENTRY_DSN = 2131886086;
    public static int SENTRY_ENVIRONMENT = 2131886087;
    public static int SENTRY_PROFILES_SAMPLE_RATE = 2131886088;
    public static int SENTRY_TRACES_SAMPLE_RATE = 2131886089;
    public static int app_name = 2131886152;
    public static int hot_updater_channel = 2131886292;
    public static int hot_updater_public_key = 2131886293;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131951629;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2132082692;
    public static int talsatix_app_update_paths = 2132082695;
  }
}
