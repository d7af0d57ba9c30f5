/*
 * Hard-coded int ids for views, 135 values taken from one unbroken run, 2131230720 to 2131230854,
 * with each value used once. Unlike DrawableIds and LayoutIds, the values don't follow the
 * alphabetical order of the names, and indexed groups aren't evenly spaced, so an id can't be
 * reached by adding an index to a base. Several names also appear in DrawableIds or LayoutIds with
 * other values, so the class named at a call site decides which resource is meant. A change to the
 * packaged layouts that shifts the assigned ids would leave these literals pointing at other views
 * with no compile error.
 */
package com.zalvonex.collection;

 /**
  * The class holds only static final int literals, so they are compile-time constants that Java
  * inlines into callers; after a value changes, every class that uses it must be recompiled.
  */
 public final class ViewIds {

	public static final int amazon_ad_table     = 2131230831;
	public static final int i_action_bonus      = 2131230825;
	/**
	 * The twelve i_bonus_app_* ids come in runs of three, broken by the matching t_bonus_app_*
	 * runs. i_bonus_app_0 to 2 are 2131230757 to 2131230759, t_bonus_app_0 to 2 take 2131230760 to
	 * 2131230762, and i_bonus_app_3 resumes at 2131230763. So i_bonus_app_0 + 3 is t_bonus_app_0,
	 * not i_bonus_app_3, and code that walks the slots needs these names listed one by one.
	 */
	public static final int i_bonus_app_0       = 2131230757;
	public static final int i_bonus_app_1       = 2131230758;
	public static final int i_bonus_app_2       = 2131230759;
	public static final int i_bonus_app_3       = 2131230763;
	public static final int i_bonus_app_4       = 2131230764;
	public static final int i_bonus_app_5       = 2131230765;
	public static final int i_bonus_app_6       = 2131230769;
	public static final int i_bonus_app_7       = 2131230770;
	public static final int i_bonus_app_8       = 2131230771;
	public static final int i_bonus_app_9       = 2131230775;
	public static final int i_bonus_app_10      = 2131230776;
	public static final int i_bonus_app_11      = 2131230777;

	/**
	 * category_list (2131230811) is one above empty_list_view (2131230810), even though it is
	 * declared first.
	 */
	public static final int category_list       = 2131230811;
	public static final int empty_list_view     = 2131230810;
	/**
	 * The three browse buttons are numbered category 2131230814, colors 2131230815, body
	 * 2131230816, which matches neither their declaration order nor their alphabetical order.
	 */
	public static final int button_browse_body  = 2131230816;
	public static final int button_browse_category = 2131230814;
	public static final int button_browse_colors   = 2131230815;
	public static final int button_buy_now      = 2131230818;
	public static final int browse_buttons      = 2131230812;
	public static final int browse_header       = 2131230813;
	public static final int unlock_view         = 2131230817;
	
	/**
	 * gallery_adview (2131230798) breaks the gallery cell run, falling between gallery_image_5
	 * (2131230797) and gallery_cell_6 (2131230799).
	 */
	public static final int gallery_adview      = 2131230798;
	
	/** Gallery Rows */
	public static final int gallery_header_left = 2131230783;
	/**
	 * gallery_main 2131230782 comes before gallery_header_left 2131230783 and
	 * gallery_header_center 2131230784, and gallery_body 2131230785 sits just below
	 * gallery_cell_0.
	 */
	public static final int gallery_main        = 2131230782;
	/**
	 * Each gallery_cell_N is one below its gallery_image_N, for example cell_0 2131230786 and
	 * image_0 2131230787. The pairs step by two but skip one value after index 5: image_5 is
	 * 2131230797 and cell_6 is 2131230799.
	 */
	public static final int gallery_image_0     = 2131230787;
	public static final int gallery_cell_0      = 2131230786;
	public static final int gallery_image_1     = 2131230789;
	public static final int gallery_cell_1      = 2131230788;
	public static final int gallery_image_2     = 2131230791;
	public static final int gallery_cell_2      = 2131230790;
	public static final int gallery_image_3     = 2131230793;
	public static final int gallery_cell_3      = 2131230792;
	public static final int gallery_image_4     = 2131230795;
	public static final int gallery_cell_4      = 2131230794;
	public static final int gallery_image_5     = 2131230797;
	public static final int gallery_cell_5      = 2131230796;
	public static final int gallery_image_6     = 2131230800;
	public static final int gallery_cell_6      = 2131230799;
	public static final int gallery_image_7     = 2131230802;
	public static final int gallery_cell_7      = 2131230801;
	public static final int gallery_image_8     = 2131230804;
	public static final int gallery_cell_8      = 2131230803;
	
	public static final int adview              = 2131230752;
	public static final int buyButton           = 2131230734;
	public static final int buy_with            = 2131230738;
	public static final int buy_now             = 2131230742;
	public static final int book_now            = 2131230743;
	public static final int gallery_body        = 2131230785;
	public static final int cast_notification_id = 2131230720;
	public static final int bonus_apps_main     = 2131230753;
	public static final int bonus_apps_title    = 2131230754;
	public static final int bonus_button_close  = 2131230755;
	public static final int bonus_final         = 2131230756;
	public static final int progress            = 2131230806;
	public static final int progress_section    = 2131230809;
	public static final int gallery_header_center = 2131230784;
	public static final int gallery_loading_main = 2131230805;
	/**
	 * The same name is used by LayoutIds.main (2130903048). This one is 2131230807, so passing the
	 * other class's constant compiles but names a different resource.
	 */
	public static final int main                = 2131230807;
	public static final int main_title          = 2131230808;
	public static final int main_action_bar     = 2131230820;
	public static final int view_action_bar     = 2131230849;
	public static final int popup_main          = 2131230843;
	public static final int popup_image_view    = 2131230844;
	public static final int popup_progress      = 2131230846;
	public static final int popup_status        = 2131230847;
	public static final int popup_notice        = 2131230848;
	public static final int donate_with         = 2131230740;
	public static final int donate_with_google  = 2131230744;
	/**
	 * This is 2131230854, while LayoutIds.viewflipper is 2130903053; the two share only the name.
	 */
	public static final int viewflipper         = 2131230854;
	
	public static final int button_unlock_already_done = 2131230842;
	/**
	 * The unlock-pro day buttons are numbered day 1, 7, 30 in that order (2131230839, 2131230840,
	 * 2131230841), even though they are declared as 1, 30, 7.
	 */
	public static final int button_unlock_pro_day_1   = 2131230839;
	public static final int button_unlock_pro_day_30  = 2131230841;
	public static final int button_unlock_pro_day_7   = 2131230840;
	public static final int button_launch_offers = 2131230836;

	public static final int unlock_pro_final    = 2131230835;
	public static final int unlock_pro_credits  = 2131230837;
	public static final int unlock_pro_main     = 2131230832;
	/**
	 * This is 2131230834, while LayoutIds.unlock_pro_loading is 2130903049, a separate id.
	 */
	public static final int unlock_pro_loading  = 2131230834;
	public static final int unlock_pro_status   = 2131230838;
	public static final int unlock_pro_title    = 2131230833;
	public static final int button_unlock_pro_now = 2131230819;
	
	
	/**
	 * Values in this block are mixed with ones declared earlier: buyButton (2131230734) sits
	 * between strict_sandbox (2131230733) and selectionDetails (2131230735), and buy_now and
	 * book_now (2131230742, 2131230743) fall inside it too.
	 */
	public static final int none                = 2131230721;
	public static final int strict_sandbox      = 2131230733;
	public static final int sandbox             = 2131230732;
	public static final int test                = 2131230731;
	public static final int production          = 2131230730;
	public static final int selectionDetails    = 2131230735;
	public static final int match_parent        = 2131230736;
	public static final int wrap_content        = 2131230737;	
	public static final int buy_with_google     = 2131230741;
	public static final int logo_only           = 2131230739;
	public static final int classic             = 2131230748;
	public static final int grayscale           = 2131230749;
	public static final int monochrome          = 2131230750;
	public static final int google_wallet_classic      = 2131230745;
	public static final int google_wallet_grayscale    = 2131230746;
	public static final int google_wallet_monochrome   = 2131230747;
	public static final int normal              = 2131230724;
	public static final int hybrid              = 2131230727;
	public static final int satellite           = 2131230725;
	public static final int terrain             = 2131230726;
	public static final int adjust_width        = 2131230722;
	public static final int adjust_height       = 2131230723;
	public static final int holo_dark           = 2131230728;
	public static final int holo_light          = 2131230729;
	public static final int slide               = 2131230751;
	public static final int popup_progress_row  = 2131230845;
	public static final int rowTextView         = 2131230781;
	
	/** Icons */
	public static final int i_action_about     = 2131230851;
	/**
	 * i_action_about, declared just above, is 2131230851 here but 2130837545 in DrawableIds; the
	 * two constants share a name and nothing else.
	 */
	public static final int i_action_cancel    = 2131230850;
	public static final int i_action_browse    = 2131230821;
	public static final int i_action_unlock    = 2131230823;
	public static final int i_action_favorite  = 2131230852;
	public static final int i_action_save      = 2131230853;
	public static final int i_action_share     = 2131230824;
	public static final int i_action_favorites = 2131230822;


	/**
	 * For the five icons that have a label, t_action_X is i_action_X + 5, for example browse
	 * 2131230821 and 2131230826, and bonus 2131230825 and 2131230830. i_action_about,
	 * i_action_cancel, i_action_favorite and i_action_save have no label id.
	 */
	public static final int t_action_browse      = 2131230826;
	public static final int t_action_unlock    = 2131230828;
	public static final int t_action_share     = 2131230829;
	public static final int t_action_bonus     = 2131230830;
	public static final int t_action_favorites = 2131230827;
	/**
	 * t_bonus_app_N is i_bonus_app_N + 3 for all twelve indexes, for example 2131230757 + 3 =
	 * 2131230760 for index 0 and 2131230775 + 3 = 2131230778 for index 9.
	 */
	public static final int t_bonus_app_0       = 2131230760;
	public static final int t_bonus_app_1       = 2131230761;
	public static final int t_bonus_app_2       = 2131230762;
	public static final int t_bonus_app_3       = 2131230766;
	public static final int t_bonus_app_4       = 2131230767;
	public static final int t_bonus_app_5       = 2131230768;
	public static final int t_bonus_app_6       = 2131230772;
	public static final int t_bonus_app_7       = 2131230773;
	public static final int t_bonus_app_8       = 2131230774;
	public static final int t_bonus_app_9       = 2131230778;
	public static final int t_bonus_app_10      = 2131230779;
	public static final int t_bonus_app_11      = 2131230780;
}
