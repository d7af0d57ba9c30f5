/*
 * Hard-coded layout resource ids kept as int constants. The 14 values run without gaps from
 * 2130903040 to 2130903053 in the alphabetical order of the names, so gallery9_hd (2130903046)
 * comes before gallery_loading (2130903047).
 */
package com.zalvonex.collection;

 public final class LayoutIds {
	public static final int adview_row           = 2130903040;
	public static final int bonus_apps_activity  = 2130903041;
	public static final int category_row         = 2130903042;
	public static final int gallery              = 2130903043;
	public static final int gallery4             = 2130903044;
	public static final int gallery4_hd          = 2130903045;
	public static final int gallery9_hd          = 2130903046;
	public static final int gallery_loading      = 2130903047;
	public static final int main                 = 2130903048;
	public static final int unlock_pro_loading   = 2130903049;
	public static final int unlock_pro_loading_old = 2130903050;
	public static final int view_image           = 2130903051;
	public static final int view_image_hd        = 2130903052;
	public static final int viewflipper          = 2130903053;
}
