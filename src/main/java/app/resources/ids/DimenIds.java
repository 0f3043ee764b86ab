/*
 * Holds a fixed table of named int constants that other code reads by field name; there are no
 * methods and no instance state. Most fields get their value in the declaration, which makes them
 * compile-time constants. The twelve fields declared without a value are blank finals that the
 * static initializer at the end fills once, when the class is initialized. Values rise in
 * declaration order and no two fields share one, so the static block's numbers fit into gaps in
 * the inline sequence.
 */
package app.resources.ids;

/**
 * The class is final and has only static fields, so a subclass or an instance would carry nothing;
 * all reads take the form DimenIds.name.
 */
public final class DimenIds {
	/**
	 * Each inline value is a constant expression, so a class compiled against this one keeps its
	 * own copy of the number. Changing a value here does not reach that class until it is
	 * recompiled as well.
	 */
	public	static	final	int abc_action_bar_content_inset_material = 2131099649;
	public	static	final	int abc_action_bar_content_inset_with_nav = 2131099650;
	public	static	final	int abc_action_bar_default_height_material = 2131099651;
	public	static	final	int abc_action_bar_default_padding_end_material = 2131099652;
	public	static	final	int abc_action_bar_default_padding_start_material = 2131099653;
	public	static	final	int abc_action_bar_elevation_material = 2131099654;
	public	static	final	int abc_action_bar_icon_vertical_padding_material = 2131099655;
	public	static	final	int abc_action_bar_overflow_padding_end_material = 2131099656;
	public	static	final	int abc_action_bar_overflow_padding_start_material = 2131099657;
	/**
	 * This field is a blank final, so it is not a constant variable and cannot be used as a switch
	 * case label or an annotation element. Its value, 2131099658, comes from the static block and
	 * is read from this class at run time, which first forces this class to initialize.
	 */
	public	static	final	int abc_action_bar_stacked_max_height;
	public	static	final	int abc_action_bar_stacked_tab_max_width;
	/**
	 * Inline values resume at 2131099660, one past the 2131099659 that the static block gives the
	 * field above. The run from 2131099649 to 2131099661 therefore has no gap across both kinds of
	 * field.
	 */
	public	static	final	int abc_action_bar_subtitle_bottom_margin_material = 2131099660;
	public	static	final	int abc_action_bar_subtitle_top_margin_material = 2131099661;
	public	static	final	int abc_action_button_min_height_material = 2131099662;
	public	static	final	int abc_action_button_min_width_material = 2131099663;
	public	static	final	int abc_action_button_min_width_overflow_material = 2131099664;
	public	static	final	int abc_alert_dialog_button_bar_height = 2131099665;
	public	static	final	int abc_alert_dialog_button_dimen = 2131099666;
	public	static	final	int abc_button_inset_horizontal_material = 2131099667;
	public	static	final	int abc_button_inset_vertical_material = 2131099668;
	public	static	final	int abc_button_padding_horizontal_material = 2131099669;
	public	static	final	int abc_button_padding_vertical_material = 2131099670;
	/**
	 * This is the second blank pair: 2131099671 and 2131099672 fill the slot between 2131099670
	 * above and 2131099673 below.
	 */
	public	static	final	int abc_cascading_menus_min_smallest_width;
	public	static	final	int abc_config_prefDialogWidth;
	public	static	final	int abc_control_corner_material = 2131099673;
	public	static	final	int abc_control_inset_material = 2131099674;
	public	static	final	int abc_control_padding_material = 2131099675;
	public	static	final	int abc_dialog_corner_radius_material = 2131099676;
	public	static	final	int abc_dialog_fixed_height_major = 2131099677;
	public	static	final	int abc_dialog_fixed_height_minor = 2131099678;
	public	static	final	int abc_dialog_fixed_width_major = 2131099679;
	public	static	final	int abc_dialog_fixed_width_minor = 2131099680;
	public	static	final	int abc_dialog_list_padding_bottom_no_buttons = 2131099681;
	public	static	final	int abc_dialog_list_padding_top_no_title = 2131099682;
	public	static	final	int abc_dialog_min_width_major = 2131099683;
	public	static	final	int abc_dialog_min_width_minor = 2131099684;
	public	static	final	int abc_dialog_padding_material = 2131099685;
	public	static	final	int abc_dialog_padding_top_material = 2131099686;
	public	static	final	int abc_dialog_title_divider_material = 2131099687;
	public	static	final	int abc_disabled_alpha_material_dark = 2131099688;
	public	static	final	int abc_disabled_alpha_material_light = 2131099689;
	/**
	 * Only the first two fields of this group are blank (2131099690 and 2131099691); the third is
	 * inline at 2131099692, so blank and inline fields can sit side by side.
	 */
	public	static	final	int abc_dropdownitem_icon_width;
	public	static	final	int abc_dropdownitem_text_padding_left;
	public	static	final	int abc_dropdownitem_text_padding_right = 2131099692;
	public	static	final	int abc_edit_text_inset_bottom_material = 2131099693;
	public	static	final	int abc_edit_text_inset_horizontal_material = 2131099694;
	public	static	final	int abc_edit_text_inset_top_material = 2131099695;
	public	static	final	int abc_floating_window_z = 2131099696;
	public	static	final	int abc_list_item_height_large_material = 2131099697;
	public	static	final	int abc_list_item_height_material = 2131099698;
	public	static	final	int abc_list_item_height_small_material = 2131099699;
	public	static	final	int abc_list_item_padding_horizontal_material = 2131099700;
	public	static	final	int abc_panel_menu_list_width = 2131099701;
	public	static	final	int abc_progress_bar_height_material = 2131099702;
	/**
	 * This blank pair takes 2131099703 and 2131099704, between the inline 2131099702 and
	 * 2131099705.
	 */
	public	static	final	int abc_search_view_preferred_height;
	public	static	final	int abc_search_view_preferred_width;
	public	static	final	int abc_seekbar_track_background_height_material = 2131099705;
	public	static	final	int abc_seekbar_track_progress_height_material = 2131099706;
	public	static	final	int abc_select_dialog_padding_start_material = 2131099707;
	public	static	final	int abc_switch_padding = 2131099708;
	public	static	final	int abc_text_size_body_1_material = 2131099709;
	public	static	final	int abc_text_size_body_2_material = 2131099710;
	public	static	final	int abc_text_size_button_material = 2131099711;
	public	static	final	int abc_text_size_caption_material = 2131099712;
	public	static	final	int abc_text_size_display_1_material = 2131099713;
	public	static	final	int abc_text_size_display_2_material = 2131099714;
	public	static	final	int abc_text_size_display_3_material = 2131099715;
	public	static	final	int abc_text_size_display_4_material = 2131099716;
	public	static	final	int abc_text_size_headline_material = 2131099717;
	public	static	final	int abc_text_size_large_material = 2131099718;
	public	static	final	int abc_text_size_medium_material = 2131099719;
	public	static	final	int abc_text_size_menu_header_material = 2131099720;
	public	static	final	int abc_text_size_menu_material = 2131099721;
	public	static	final	int abc_text_size_small_material = 2131099722;
	public	static	final	int abc_text_size_subhead_material = 2131099723;
	public	static	final	int abc_text_size_subtitle_material_toolbar = 2131099724;
	public	static	final	int abc_text_size_title_material = 2131099725;
	public	static	final	int abc_text_size_title_material_toolbar = 2131099726;
	/**
	 * The sequence jumps here from 2131099726 to 2131099735, and no field in this class takes the
	 * numbers between. Later jumps to 2131099755, 2131099767 and 2131099809 likewise leave numbers
	 * unused.
	 */
	public	static	final	int compat_button_inset_horizontal_material = 2131099735;
	public	static	final	int compat_button_inset_vertical_material = 2131099736;
	public	static	final	int compat_button_padding_horizontal_material = 2131099737;
	public	static	final	int compat_button_padding_vertical_material = 2131099738;
	public	static	final	int compat_control_corner_material = 2131099739;
	public	static	final	int compat_notification_large_icon_max_height = 2131099740;
	public	static	final	int compat_notification_large_icon_max_width = 2131099741;
	public	static	final	int disabled_alpha_material_dark = 2131099742;
	public	static	final	int disabled_alpha_material_light = 2131099743;
	public	static	final	int highlight_alpha_material_colored = 2131099755;
	public	static	final	int highlight_alpha_material_dark = 2131099756;
	public	static	final	int highlight_alpha_material_light = 2131099757;
	public	static	final	int hint_alpha_material_dark = 2131099758;
	public	static	final	int hint_alpha_material_light = 2131099759;
	public	static	final	int hint_pressed_alpha_material_dark = 2131099760;
	public	static	final	int hint_pressed_alpha_material_light = 2131099761;
	public	static	final	int notification_action_icon_size = 2131099767;
	public	static	final	int notification_action_text_size = 2131099768;
	public	static	final	int notification_big_circle_margin = 2131099769;
	public	static	final	int notification_content_margin_start = 2131099770;
	public	static	final	int notification_large_icon_height = 2131099771;
	public	static	final	int notification_large_icon_width = 2131099772;
	public	static	final	int notification_main_column_padding_top = 2131099773;
	public	static	final	int notification_media_narrow_margin = 2131099774;
	public	static	final	int notification_right_icon_size = 2131099775;
	public	static	final	int notification_right_side_padding_top = 2131099776;
	public	static	final	int notification_small_icon_background_padding = 2131099777;
	public	static	final	int notification_small_icon_size_as_large = 2131099778;
	public	static	final	int notification_subtext_size = 2131099779;
	public	static	final	int notification_top_pad = 2131099780;
	public	static	final	int notification_top_pad_large_text = 2131099781;
	public	static	final	int tooltip_corner_radius = 2131099809;
	public	static	final	int tooltip_horizontal_padding = 2131099810;
	public	static	final	int tooltip_margin = 2131099811;
	/**
	 * This blank pair gets 2131099812 and 2131099813, between the inline 2131099811 above and
	 * 2131099814 below.
	 */
	public	static	final	int tooltip_precise_anchor_extra_offset;
	public	static	final	int tooltip_precise_anchor_threshold;
	public	static	final	int tooltip_vertical_padding = 2131099814;
	/**
	 * The last two fields are blank and receive 2131099815 and 2131099816, the highest values in
	 * the class.
	 */
	public	static	final	int tooltip_y_offset_non_touch;
	public	static	final	int tooltip_y_offset_touch;

	static {
		// This block runs once, during class initialization, before any read of a blank field can
		// see its value. Each blank final must be assigned exactly once on every path through the
		// block, and the compiler rejects a missing or repeated assignment. A new blank field
		// therefore needs a line here. The assignments follow declaration order, although the
		// language does not require that.
		abc_action_bar_stacked_max_height = 2131099658;
		abc_action_bar_stacked_tab_max_width = 2131099659;
		abc_cascading_menus_min_smallest_width = 2131099671;
		abc_config_prefDialogWidth = 2131099672;
		abc_dropdownitem_icon_width = 2131099690;
		abc_dropdownitem_text_padding_left = 2131099691;
		abc_search_view_preferred_height = 2131099703;
		abc_search_view_preferred_width = 2131099704;
		tooltip_precise_anchor_extra_offset = 2131099812;
		tooltip_precise_anchor_threshold = 2131099813;
		tooltip_y_offset_non_touch = 2131099815;
		// This last assignment sets the largest number in the class, 2131099816.
		tooltip_y_offset_touch = 2131099816;
	}
}
