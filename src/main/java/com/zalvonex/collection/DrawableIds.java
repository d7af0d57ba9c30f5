/*
 * Hard-coded drawable resource ids, kept as plain int constants instead of a generated resource
 * class. The 96 values run without gaps from 2130837504 to 2130837599, with one name for each
 * value. They rise in the alphabetical order of the names, not in declaration order. Because they
 * are literals, they stay correct only while the packaged drawables keep exactly these names.
 * Adding, removing or renaming a drawable can change the ids the build assigns, and these
 * constants would then point at other images with no compile error.
 */
package com.zalvonex.collection;

 /**
  * The class holds only static final int literals, so they are compile-time constants that Java
  * inlines into callers; after a value changes, every class that uses it must be recompiled.
  */
 public final class DrawableIds {
	/**
	 * This is the lowest value in the table. Name order shows at the other end: trans 2130837597,
	 * wallpaper 2130837598 and wallpaperpro 2130837599.
	 */
	public static final int background           = 2130837504;
	public static final int trans                = 2130837597;
	/**
	 * These two are declared apart from the other rating icons but numbered among them:
	 * i_rating_bad 2130837562, i_rating_good 2130837563, i_rating_important 2130837564,
	 * i_rating_important_marked 2130837565.
	 */
	public static final int i_rating_important   = 2130837564;
	public static final int i_rating_important_marked = 2130837565;

	/**
	 * Declaration order is not value order here: ic_launcher (2130837573) falls between
	 * ic_info_outline_white_24dp (2130837572) and ic_lock_open_white_24dp (2130837574), and the
	 * ic_plusone_* ids declared much lower fill 2130837575 to 2130837578.
	 */
	public static final int ic_add_white_48dp_resize = 2130837567;
	public static final int ic_clear_white_48dp_resize = 2130837568;
	public static final int ic_favorite_white_24dp = 2130837569;
	public static final int ic_get_app_white_24dp = 2130837570;
	public static final int ic_grade_white_24dp = 2130837571;
	public static final int ic_info_outline_white_24dp = 2130837572;
	public static final int ic_lock_open_white_24dp = 2130837574;
	public static final int ic_search_white_24dp = 2130837579;
	public static final int ic_share_white_48dp_resize = 2130837580;
	public static final int ic_text_clear        = 2130837582;

	public static final int ic_launcher          = 2130837573;
	public static final int ic_status_bar        = 2130837581;

	public static final int tipcalc              = 2130837595;
	public static final int tipcalcpro           = 2130837596;
	public static final int cast_ic_notification_0 = 2130837507;
	public static final int cast_ic_notification_1 = 2130837508;
	public static final int cast_ic_notification_2 = 2130837509;
	public static final int cast_ic_notification_connecting = 2130837510;
	public static final int cast_ic_notification_on = 2130837511;
	public static final int common_full_open_on_phone = 2130837514;
	public static final int common_ic_googleplayservices = 2130837515;
	/**
	 * The 24 common_signin_btn_* constants fill 2130837516 to 2130837539, one value each and in
	 * name order, so icon_focus_light 2130837522 is followed by icon_light 2130837523.
	 */
	public static final int common_signin_btn_icon_dark = 2130837516;
	public static final int common_signin_btn_icon_disabled_dark = 2130837517;
	public static final int common_signin_btn_icon_disabled_focus_dark = 2130837518;
	public static final int common_signin_btn_icon_disabled_focus_light = 2130837519;
	public static final int common_signin_btn_icon_disabled_light = 2130837520;
	public static final int common_signin_btn_icon_focus_dark = 2130837521;
	public static final int common_signin_btn_icon_focus_light = 2130837522;
	public static final int common_signin_btn_icon_light = 2130837523;
	public static final int common_signin_btn_icon_normal_dark = 2130837524;
	public static final int common_signin_btn_icon_normal_light = 2130837525;
	public static final int common_signin_btn_icon_pressed_dark = 2130837526;
	public static final int common_signin_btn_icon_pressed_light = 2130837527;
	public static final int common_signin_btn_text_dark = 2130837528;
	public static final int common_signin_btn_text_disabled_dark = 2130837529;
	public static final int common_signin_btn_text_disabled_focus_dark = 2130837530;
	public static final int common_signin_btn_text_disabled_focus_light = 2130837531;
	public static final int common_signin_btn_text_disabled_light = 2130837532;
	public static final int common_signin_btn_text_focus_dark = 2130837533;
	public static final int common_signin_btn_text_focus_light = 2130837534;
	public static final int common_signin_btn_text_light = 2130837535;
	public static final int common_signin_btn_text_normal_dark = 2130837536;
	public static final int common_signin_btn_text_normal_light = 2130837537;
	public static final int common_signin_btn_text_pressed_dark = 2130837538;
	public static final int common_signin_btn_text_pressed_light = 2130837539;
	public static final int custominput = 2130837540;
	public static final int customshape = 2130837541;
	public static final int customshape_black = 2130837542;

	/**
	 * Each name here pairs with a pro variant one higher, for example love 2130837583 and lovepro
	 * 2130837584. The exception is tattoo (2130837591) and tattoopro (2130837594), which are split
	 * by tattoomen 2130837592 and tattoomenpro 2130837593, so tattoo + 1 is tattoomen.
	 */
	public static final int love                 = 2130837583;
	public static final int lovepro              = 2130837584;
	public static final int bible                = 2130837505;
	public static final int biblepro             = 2130837506;
	public static final int quotes               = 2130837589;
	public static final int quotespro            = 2130837590;
	public static final int colors               = 2130837512;
	public static final int colorspro            = 2130837513;
	public static final int funny 	             = 2130837543;
	public static final int funnypro 	         = 2130837544;
	public static final int wallpaper 	         = 2130837598;
	public static final int wallpaperpro         = 2130837599;
	public static final int tattoo               = 2130837591;
	public static final int tattoopro            = 2130837594;
	public static final int tattoomen            = 2130837592;
	public static final int tattoomenpro         = 2130837593;
	public static final int nails                = 2130837585;
	public static final int nailspro             = 2130837586;
	

	/** Icons */
	public static final int i_action_about       = 2130837545;
	/**
	 * The icon ids interleave with the other groups: i_action_about at 2130837545 opens this run,
	 * and i_social_forward at 2130837566 comes after the i_rating_* values.
	 */
	public static final int i_action_help        = 2130837546;
	public static final int i_action_search      = 2130837547;
	public static final int i_action_settings    = 2130837548;
	public static final int i_av_download        = 2130837549;
	public static final int i_device_access_not_secure = 2130837556;
	public static final int i_device_access_secure = 2130837557;
	public static final int i_collections_view_as_grid = 2130837550;
	public static final int i_collections_view_as_list = 2130837551;
	public static final int i_content_backspace  = 2130837552;
	public static final int i_content_new        = 2130837554;
	public static final int i_content_email      = 2130837553;
	public static final int i_content_remove     = 2130837555;
	public static final int i_navigation_back    = 2130837558;
	public static final int i_navigation_cancel  = 2130837559;
	public static final int i_navigation_forward = 2130837560;
	public static final int i_navigation_refresh = 2130837561;
	public static final int i_social_forward     = 2130837566;
	
	public static final int ic_plusone_medium_off_client = 2130837575;
	public static final int ic_plusone_small_off_client = 2130837576;
	public static final int ic_plusone_standard_off_client = 2130837577;
	public static final int ic_plusone_tall_off_client = 2130837578;
	public static final int powered_by_google_dark = 2130837587;
	public static final int powered_by_google_light = 2130837588;
	
	/** Ratings */
	public static final int i_rating_good        = 2130837563;
	/**
	 * i_rating_bad sits one below i_rating_good because "bad" sorts before "good"; both lie in the
	 * middle of the table, not after the icons.
	 */
	public static final int i_rating_bad         = 2130837562;
}
