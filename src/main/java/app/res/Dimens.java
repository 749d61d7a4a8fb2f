/*
 * Holds a fixed table of named int constants that the class doc calls dimension resource
 * identifiers. There are no methods and no state that changes at run time, so other code reads
 * these values only by name. Names are declared in character-code order, and the values rise
 * strictly along that order, so each number appears once. Runs of names take consecutive numbers,
 * with jumps between some groups.
 */
package app.res;

/**
 * Dimension resource identifiers.
 */
public final class Dimens {
    /**
     * Each field below is a compile-time constant, an int literal in a static final field. Java
     * copies such a value into every class that names it when that class is compiled, rather than
     * reading this field at run time. Changing a number here therefore reaches classes compiled
     * earlier only once they are recompiled, and until then they keep the old value without any
     * error.
     */
    public static final int abc_action_bar_content_inset_material = 2131166085;
    public static final int abc_action_bar_content_inset_with_nav = 2131166086;
    public static final int abc_action_bar_default_height_material = 2131166087;
    public static final int abc_action_bar_default_padding_end_material = 2131166088;
    public static final int abc_action_bar_default_padding_start_material = 2131166089;
    public static final int abc_action_bar_elevation_material = 2131166090;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131166091;
    public static final int abc_action_bar_overflow_padding_end_material = 2131166092;
    public static final int abc_action_bar_overflow_padding_start_material = 2131166093;
    /**
     * Within a run each name adds one to the previous value. Counting from
     * abc_action_bar_content_inset_material at 2131166085, this tenth name holds 2131166094.
     * Because values rise with the names, a new name placed in alphabetical order needs a number
     * between its neighbours, and a run of consecutive numbers leaves none free.
     */
    public static final int abc_action_bar_stacked_max_height = 2131166094;
    public static final int abc_action_bar_stacked_tab_max_width = 2131166095;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131166096;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131166097;
    public static final int abc_action_button_min_height_material = 2131166098;
    public static final int abc_action_button_min_width_material = 2131166099;
    public static final int abc_action_button_min_width_overflow_material = 2131166100;
    public static final int abc_alert_dialog_button_bar_height = 2131166101;
    public static final int abc_alert_dialog_button_dimen = 2131166102;
    public static final int abc_button_inset_horizontal_material = 2131166103;
    public static final int abc_button_inset_vertical_material = 2131166104;
    public static final int abc_button_padding_horizontal_material = 2131166105;
    public static final int abc_button_padding_vertical_material = 2131166106;
    public static final int abc_cascading_menus_min_smallest_width = 2131166107;
    public static final int abc_config_prefDialogWidth = 2131166108;
    public static final int abc_control_corner_material = 2131166109;
    public static final int abc_control_inset_material = 2131166110;
    public static final int abc_control_padding_material = 2131166111;
    public static final int abc_dialog_corner_radius_material = 2131166112;
    public static final int abc_dialog_fixed_height_major = 2131166113;
    public static final int abc_dialog_fixed_height_minor = 2131166114;
    public static final int abc_dialog_fixed_width_major = 2131166115;
    public static final int abc_dialog_fixed_width_minor = 2131166116;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131166117;
    public static final int abc_dialog_list_padding_top_no_title = 2131166118;
    public static final int abc_dialog_min_width_major = 2131166119;
    public static final int abc_dialog_min_width_minor = 2131166120;
    public static final int abc_dialog_padding_material = 2131166121;
    public static final int abc_dialog_padding_top_material = 2131166122;
    public static final int abc_dialog_title_divider_material = 2131166123;
    /**
     * The _dark and _light forms pair up with adjacent numbers, 2131166124 and 2131166125, because
     * light follows dark alphabetically. Nothing in this class maps one form to the other, so code
     * that chooses between them by a flag must name both constants.
     */
    public static final int abc_disabled_alpha_material_dark = 2131166124;
    public static final int abc_disabled_alpha_material_light = 2131166125;
    public static final int abc_dropdownitem_icon_width = 2131166126;
    public static final int abc_dropdownitem_text_padding_left = 2131166127;
    public static final int abc_dropdownitem_text_padding_right = 2131166128;
    public static final int abc_edit_text_inset_bottom_material = 2131166129;
    public static final int abc_edit_text_inset_horizontal_material = 2131166130;
    public static final int abc_edit_text_inset_top_material = 2131166131;
    public static final int abc_floating_window_z = 2131166132;
    public static final int abc_list_item_height_large_material = 2131166133;
    public static final int abc_list_item_height_material = 2131166134;
    public static final int abc_list_item_height_small_material = 2131166135;
    public static final int abc_list_item_padding_horizontal_material = 2131166136;
    public static final int abc_panel_menu_list_width = 2131166137;
    public static final int abc_progress_bar_height_material = 2131166138;
    public static final int abc_search_view_preferred_height = 2131166139;
    public static final int abc_search_view_preferred_width = 2131166140;
    public static final int abc_seekbar_track_background_height_material = 2131166141;
    public static final int abc_seekbar_track_progress_height_material = 2131166142;
    public static final int abc_select_dialog_padding_start_material = 2131166143;
    /**
     * The numbering jumps here from 2131166143 to 2131166147, a step of four rather than one, so
     * no constant in this class holds 2131166144, 2131166145 or 2131166146. Code that steps
     * through these identifiers by adding one would land on numbers that no name here gives, so
     * each constant should be reached by its name.
     */
    public static final int abc_switch_padding = 2131166147;
    /**
     * The eighteen text-size names from here through abc_text_size_title_material_toolbar run
     * without a gap: 2131166165 minus 2131166148, plus one, is 18. Suffixes such as body_1, body_2
     * and display_1 to display_4 order by their digit, so the digit in each name follows the order
     * of the values.
     */
    public static final int abc_text_size_body_1_material = 2131166148;
    public static final int abc_text_size_body_2_material = 2131166149;
    public static final int abc_text_size_button_material = 2131166150;
    public static final int abc_text_size_caption_material = 2131166151;
    public static final int abc_text_size_display_1_material = 2131166152;
    public static final int abc_text_size_display_2_material = 2131166153;
    public static final int abc_text_size_display_3_material = 2131166154;
    public static final int abc_text_size_display_4_material = 2131166155;
    public static final int abc_text_size_headline_material = 2131166156;
    public static final int abc_text_size_large_material = 2131166157;
    public static final int abc_text_size_medium_material = 2131166158;
    public static final int abc_text_size_menu_header_material = 2131166159;
    public static final int abc_text_size_menu_material = 2131166160;
    public static final int abc_text_size_small_material = 2131166161;
    public static final int abc_text_size_subhead_material = 2131166162;
    public static final int abc_text_size_subtitle_material_toolbar = 2131166163;
    public static final int abc_text_size_title_material = 2131166164;
    public static final int abc_text_size_title_material_toolbar = 2131166165;
    /**
     * action_bar_size, at 2131166166, is the only name with the action_ prefix and follows the
     * last abc_ value by one. The next value, 2131166174, skips the seven numbers 2131166167 to
     * 2131166173.
     */
    public static final int action_bar_size = 2131166166;
    public static final int appcompat_dialog_background_inset = 2131166174;
    /**
     * The fields are final, so no other code can reassign them. They are primitive int rather than
     * Integer, so they can never be null, and reading any of these names always yields the number
     * written here.
     */
    public static final int cardview_compat_inset_shadow = 2131166199;
    public static final int cardview_default_elevation = 2131166200;
    public static final int cardview_default_radius = 2131166201;
    /**
     * Because every value is a constant expression, these fields can serve as case labels in a
     * switch over an int. The compiler rejects two labels with the same value, and since the
     * values rise strictly, any set of these names can share one switch.
     */
    public static final int compat_button_inset_horizontal_material = 2131166264;
    public static final int compat_button_inset_vertical_material = 2131166265;
    public static final int compat_button_padding_horizontal_material = 2131166266;
    public static final int compat_button_padding_vertical_material = 2131166267;
    public static final int compat_control_corner_material = 2131166268;
    public static final int compat_notification_large_icon_max_height = 2131166269;
    public static final int compat_notification_large_icon_max_width = 2131166270;

    /**
     * default_dimension, at 2131166352, stands apart from both of its neighbours. It comes 82
     * after compat_notification_large_icon_max_width at 2131166270 and 8 before
     * design_appbar_elevation at 2131166360, so it belongs to neither neighbouring run.
     */
    public static final int default_dimension = 2131166352;
    /**
     * The design_ names run from 2131166360 here to design_textinput_caption_translate_y at
     * 2131166405 with no gap. Since 2131166405 minus 2131166360, plus one, is 46, that run holds
     * 46 constants.
     */
    public static final int design_appbar_elevation = 2131166360;
    public static final int design_bottom_navigation_active_item_max_width = 2131166361;
    public static final int design_bottom_navigation_active_item_min_width = 2131166362;
    public static final int design_bottom_navigation_active_text_size = 2131166363;
    public static final int design_bottom_navigation_elevation = 2131166364;
    public static final int design_bottom_navigation_height = 2131166365;
    public static final int design_bottom_navigation_icon_size = 2131166366;
    public static final int design_bottom_navigation_item_max_width = 2131166367;
    public static final int design_bottom_navigation_item_min_width = 2131166368;
    public static final int design_bottom_navigation_margin = 2131166369;
    public static final int design_bottom_navigation_shadow_height = 2131166370;
    public static final int design_bottom_navigation_text_size = 2131166371;
    public static final int design_bottom_sheet_elevation = 2131166372;
    public static final int design_bottom_sheet_modal_elevation = 2131166373;
    public static final int design_bottom_sheet_peek_height_min = 2131166374;
    public static final int design_fab_border_width = 2131166375;
    public static final int design_fab_elevation = 2131166376;
    public static final int design_fab_image_size = 2131166377;
    public static final int design_fab_size_mini = 2131166378;
    public static final int design_fab_size_normal = 2131166379;
    public static final int design_fab_translation_z_hovered_focused = 2131166380;
    public static final int design_fab_translation_z_pressed = 2131166381;
    public static final int design_navigation_elevation = 2131166382;
    public static final int design_navigation_icon_padding = 2131166383;
    public static final int design_navigation_icon_size = 2131166384;
    public static final int design_navigation_item_horizontal_padding = 2131166385;
    public static final int design_navigation_item_icon_padding = 2131166386;
    public static final int design_navigation_max_width = 2131166387;
    public static final int design_navigation_padding_bottom = 2131166388;
    public static final int design_navigation_separator_vertical_padding = 2131166389;
    public static final int design_snackbar_action_inline_max_width = 2131166390;
    public static final int design_snackbar_action_text_color_alpha = 2131166391;
    public static final int design_snackbar_background_corner_radius = 2131166392;
    public static final int design_snackbar_elevation = 2131166393;
    public static final int design_snackbar_extra_spacing_horizontal = 2131166394;
    public static final int design_snackbar_max_width = 2131166395;
    public static final int design_snackbar_min_width = 2131166396;
    public static final int design_snackbar_padding_horizontal = 2131166397;
    public static final int design_snackbar_padding_vertical = 2131166398;
    /**
     * A name that extends another sorts directly after the shorter one, because a prefix orders
     * first. Here the _2lines form takes 2131166399, one above design_snackbar_padding_vertical at
     * 2131166398.
     */
    public static final int design_snackbar_padding_vertical_2lines = 2131166399;
    public static final int design_snackbar_text_size = 2131166400;
    public static final int design_tab_max_width = 2131166401;
    public static final int design_tab_scrollable_min_width = 2131166402;
    public static final int design_tab_text_size = 2131166403;
    public static final int design_tab_text_size_2line = 2131166404;
    public static final int design_textinput_caption_translate_y = 2131166405;
    /**
     * These unprefixed disabled_alpha names, 2131166406 and 2131166407, are separate constants
     * from abc_disabled_alpha_material_dark and _light at 2131166124 and 2131166125. The names
     * differ only by prefix, so changing one pair leaves the other as it is.
     */
    public static final int disabled_alpha_material_dark = 2131166406;
    public static final int disabled_alpha_material_light = 2131166407;
    /**
     * After 2131166407 the values jump to 2131166470, which leaves 62 numbers between them that no
     * name here holds. The highlight_ group at 2131166547 and the item_touch_helper_ group at
     * 2131166642 each begin after a similar jump.
     */
    public static final int fastscroll_default_thickness = 2131166470;
    public static final int fastscroll_margin = 2131166471;
    public static final int fastscroll_minimum_range = 2131166472;
    public static final int highlight_alpha_material_colored = 2131166547;
    public static final int highlight_alpha_material_dark = 2131166548;
    public static final int highlight_alpha_material_light = 2131166549;
    public static final int hint_alpha_material_dark = 2131166550;
    public static final int hint_alpha_material_light = 2131166551;
    public static final int hint_pressed_alpha_material_dark = 2131166552;
    public static final int hint_pressed_alpha_material_light = 2131166553;
    /**
     * The max velocity name comes before the plain velocity name, 2131166643 then 2131166644,
     * because after the shared swipe_escape_ the letter m orders before v.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131166642;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131166643;
    public static final int item_touch_helper_swipe_escape_velocity = 2131166644;
    public static final int material_emphasis_disabled = 2131166714;
    public static final int material_emphasis_high_type = 2131166715;
    public static final int material_emphasis_medium = 2131166716;
    public static final int material_text_view_test_line_height = 2131166717;
    public static final int material_text_view_test_line_height_override = 2131166718;
    /**
     * The mtrl_ names form the largest run. Every step from 2131166725 here up to
     * mtrl_transition_shared_axis_slide_distance at 2131166887 is one, which gives 163 constants
     * with no gap.
     */
    public static final int mtrl_alert_dialog_background_inset_bottom = 2131166725;
    public static final int mtrl_alert_dialog_background_inset_end = 2131166726;
    public static final int mtrl_alert_dialog_background_inset_start = 2131166727;
    public static final int mtrl_alert_dialog_background_inset_top = 2131166728;
    public static final int mtrl_alert_dialog_picker_background_inset = 2131166729;
    public static final int mtrl_badge_horizontal_edge_offset = 2131166730;
    public static final int mtrl_badge_long_text_horizontal_padding = 2131166731;
    public static final int mtrl_badge_radius = 2131166732;
    public static final int mtrl_badge_text_horizontal_edge_offset = 2131166733;
    public static final int mtrl_badge_text_size = 2131166734;
    public static final int mtrl_badge_with_text_radius = 2131166735;
    /**
     * By character code the capital O, 79, orders before the underscore, 95. That places
     * fabOffsetEndMode at 2131166736 just before fab_bottom_margin at 2131166737. A sort that
     * ignored case would compare o, 111, with the underscore and swap these two, which would break
     * the rising order of values.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131166736;
    public static final int mtrl_bottomappbar_fab_bottom_margin = 2131166737;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 2131166738;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131166739;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131166740;
    public static final int mtrl_bottomappbar_height = 2131166741;
    public static final int mtrl_btn_corner_radius = 2131166742;
    public static final int mtrl_btn_dialog_btn_min_width = 2131166743;
    public static final int mtrl_btn_disabled_elevation = 2131166744;
    public static final int mtrl_btn_disabled_z = 2131166745;
    public static final int mtrl_btn_elevation = 2131166746;
    public static final int mtrl_btn_focused_z = 2131166747;
    public static final int mtrl_btn_hovered_z = 2131166748;
    public static final int mtrl_btn_icon_btn_padding_left = 2131166749;
    public static final int mtrl_btn_icon_padding = 2131166750;
    public static final int mtrl_btn_inset = 2131166751;
    public static final int mtrl_btn_letter_spacing = 2131166752;
    public static final int mtrl_btn_padding_bottom = 2131166753;
    public static final int mtrl_btn_padding_left = 2131166754;
    public static final int mtrl_btn_padding_right = 2131166755;
    public static final int mtrl_btn_padding_top = 2131166756;
    public static final int mtrl_btn_pressed_z = 2131166757;
    public static final int mtrl_btn_stroke_size = 2131166758;
    public static final int mtrl_btn_text_btn_icon_padding = 2131166759;
    public static final int mtrl_btn_text_btn_padding_left = 2131166760;
    public static final int mtrl_btn_text_btn_padding_right = 2131166761;
    public static final int mtrl_btn_text_size = 2131166762;
    /**
     * mtrl_btn_z sorts last among the btn names, at 2131166763, because z follows every other
     * letter that comes after mtrl_btn_. The shortness of the name plays no part in its place.
     */
    public static final int mtrl_btn_z = 2131166763;
    public static final int mtrl_calendar_action_height = 2131166764;
    public static final int mtrl_calendar_action_padding = 2131166765;
    public static final int mtrl_calendar_bottom_padding = 2131166766;
    public static final int mtrl_calendar_content_padding = 2131166767;
    public static final int mtrl_calendar_day_corner = 2131166768;
    public static final int mtrl_calendar_day_height = 2131166769;
    public static final int mtrl_calendar_day_horizontal_padding = 2131166770;
    public static final int mtrl_calendar_day_today_stroke = 2131166771;
    public static final int mtrl_calendar_day_vertical_padding = 2131166772;
    public static final int mtrl_calendar_day_width = 2131166773;
    /**
     * days_of_week_height, at 2131166774, follows day_width at 2131166773 rather than coming
     * before the day_ names. After the shared day, the underscore at 95 orders before s at 115.
     */
    public static final int mtrl_calendar_days_of_week_height = 2131166774;
    public static final int mtrl_calendar_dialog_background_inset = 2131166775;
    public static final int mtrl_calendar_header_content_padding = 2131166776;
    public static final int mtrl_calendar_header_content_padding_fullscreen = 2131166777;
    public static final int mtrl_calendar_header_divider_thickness = 2131166778;
    public static final int mtrl_calendar_header_height = 2131166779;
    public static final int mtrl_calendar_header_height_fullscreen = 2131166780;
    public static final int mtrl_calendar_header_selection_line_height = 2131166781;
    public static final int mtrl_calendar_header_text_padding = 2131166782;
    public static final int mtrl_calendar_header_toggle_margin_bottom = 2131166783;
    public static final int mtrl_calendar_header_toggle_margin_top = 2131166784;
    public static final int mtrl_calendar_landscape_header_width = 2131166785;
    public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis = 2131166786;
    public static final int mtrl_calendar_month_horizontal_padding = 2131166787;
    public static final int mtrl_calendar_month_vertical_padding = 2131166788;
    public static final int mtrl_calendar_navigation_bottom_padding = 2131166789;
    public static final int mtrl_calendar_navigation_height = 2131166790;
    public static final int mtrl_calendar_navigation_top_padding = 2131166791;
    public static final int mtrl_calendar_pre_l_text_clip_padding = 2131166792;
    public static final int mtrl_calendar_selection_baseline_to_top_fullscreen = 2131166793;
    public static final int mtrl_calendar_selection_text_baseline_to_bottom = 2131166794;
    public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 2131166795;
    public static final int mtrl_calendar_selection_text_baseline_to_top = 2131166796;
    public static final int mtrl_calendar_text_input_padding_top = 2131166797;
    public static final int mtrl_calendar_title_baseline_to_top = 2131166798;
    public static final int mtrl_calendar_title_baseline_to_top_fullscreen = 2131166799;
    public static final int mtrl_calendar_year_corner = 2131166800;
    public static final int mtrl_calendar_year_height = 2131166801;
    public static final int mtrl_calendar_year_horizontal_padding = 2131166802;
    public static final int mtrl_calendar_year_vertical_padding = 2131166803;
    public static final int mtrl_calendar_year_width = 2131166804;
    public static final int mtrl_card_checked_icon_margin = 2131166805;
    public static final int mtrl_card_checked_icon_size = 2131166806;
    public static final int mtrl_card_corner_radius = 2131166807;
    public static final int mtrl_card_dragged_z = 2131166808;
    public static final int mtrl_card_elevation = 2131166809;
    public static final int mtrl_card_spacing = 2131166810;
    public static final int mtrl_chip_pressed_translation_z = 2131166811;
    public static final int mtrl_chip_text_size = 2131166812;
    public static final int mtrl_edittext_rectangle_top_offset = 2131166813;
    public static final int mtrl_exposed_dropdown_menu_popup_elevation = 2131166814;
    public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset = 2131166815;
    public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding = 2131166816;
    public static final int mtrl_extended_fab_bottom_padding = 2131166817;
    public static final int mtrl_extended_fab_corner_radius = 2131166818;
    public static final int mtrl_extended_fab_disabled_elevation = 2131166819;
    public static final int mtrl_extended_fab_disabled_translation_z = 2131166820;
    public static final int mtrl_extended_fab_elevation = 2131166821;
    public static final int mtrl_extended_fab_end_padding = 2131166822;
    public static final int mtrl_extended_fab_end_padding_icon = 2131166823;
    public static final int mtrl_extended_fab_icon_size = 2131166824;
    public static final int mtrl_extended_fab_icon_text_spacing = 2131166825;
    public static final int mtrl_extended_fab_min_height = 2131166826;
    public static final int mtrl_extended_fab_min_width = 2131166827;
    public static final int mtrl_extended_fab_start_padding = 2131166828;
    public static final int mtrl_extended_fab_start_padding_icon = 2131166829;
    public static final int mtrl_extended_fab_top_padding = 2131166830;
    public static final int mtrl_extended_fab_translation_z_base = 2131166831;
    public static final int mtrl_extended_fab_translation_z_hovered_focused = 2131166832;
    public static final int mtrl_extended_fab_translation_z_pressed = 2131166833;
    public static final int mtrl_fab_elevation = 2131166834;
    public static final int mtrl_fab_min_touch_target = 2131166835;
    public static final int mtrl_fab_translation_z_hovered_focused = 2131166836;
    public static final int mtrl_fab_translation_z_pressed = 2131166837;
    public static final int mtrl_high_ripple_default_alpha = 2131166838;
    public static final int mtrl_high_ripple_focused_alpha = 2131166839;
    public static final int mtrl_high_ripple_hovered_alpha = 2131166840;
    public static final int mtrl_high_ripple_pressed_alpha = 2131166841;
    public static final int mtrl_large_touch_target = 2131166842;
    public static final int mtrl_low_ripple_default_alpha = 2131166843;
    public static final int mtrl_low_ripple_focused_alpha = 2131166844;
    public static final int mtrl_low_ripple_hovered_alpha = 2131166845;
    public static final int mtrl_low_ripple_pressed_alpha = 2131166846;
    public static final int mtrl_min_touch_target_size = 2131166847;
    public static final int mtrl_navigation_elevation = 2131166848;
    public static final int mtrl_navigation_item_horizontal_padding = 2131166849;
    public static final int mtrl_navigation_item_icon_padding = 2131166850;
    public static final int mtrl_navigation_item_icon_size = 2131166851;
    public static final int mtrl_navigation_item_shape_horizontal_margin = 2131166852;
    public static final int mtrl_navigation_item_shape_vertical_margin = 2131166853;
    public static final int mtrl_shape_corner_size_large_component = 2131166854;
    public static final int mtrl_shape_corner_size_medium_component = 2131166855;
    public static final int mtrl_shape_corner_size_small_component = 2131166856;
    public static final int mtrl_slider_halo_radius = 2131166857;
    public static final int mtrl_slider_label_padding = 2131166858;
    public static final int mtrl_slider_label_radius = 2131166859;
    public static final int mtrl_slider_label_square_side = 2131166860;
    public static final int mtrl_slider_thumb_elevation = 2131166861;
    public static final int mtrl_slider_thumb_radius = 2131166862;
    public static final int mtrl_slider_track_height = 2131166863;
    public static final int mtrl_slider_track_side_padding = 2131166864;
    public static final int mtrl_slider_track_top = 2131166865;
    public static final int mtrl_slider_widget_height = 2131166866;
    public static final int mtrl_snackbar_action_text_color_alpha = 2131166867;
    public static final int mtrl_snackbar_background_corner_radius = 2131166868;
    public static final int mtrl_snackbar_background_overlay_color_alpha = 2131166869;
    public static final int mtrl_snackbar_margin = 2131166870;
    public static final int mtrl_switch_thumb_elevation = 2131166871;
    public static final int mtrl_textinput_box_corner_radius_medium = 2131166872;
    public static final int mtrl_textinput_box_corner_radius_small = 2131166873;
    public static final int mtrl_textinput_box_label_cutout_padding = 2131166874;
    public static final int mtrl_textinput_box_stroke_width_default = 2131166875;
    public static final int mtrl_textinput_box_stroke_width_focused = 2131166876;
    public static final int mtrl_textinput_counter_margin_start = 2131166877;
    public static final int mtrl_textinput_end_icon_margin_start = 2131166878;
    public static final int mtrl_textinput_outline_box_expanded_padding = 2131166879;
    public static final int mtrl_textinput_start_icon_margin_end = 2131166880;
    public static final int mtrl_toolbar_default_height = 2131166881;
    /**
     * The camel-case tooltip names sit beside the lower-case padding name from 2131166882 to
     * 2131166886. minHeight comes before minWidth because the capital H orders before W. Java
     * names are case-sensitive, so these must be written with exactly these capitals.
     */
    public static final int mtrl_tooltip_arrowSize = 2131166882;
    public static final int mtrl_tooltip_cornerSize = 2131166883;
    public static final int mtrl_tooltip_minHeight = 2131166884;
    public static final int mtrl_tooltip_minWidth = 2131166885;
    public static final int mtrl_tooltip_padding = 2131166886;
    public static final int mtrl_transition_shared_axis_slide_distance = 2131166887;
    /**
     * The notification_ group starts at 2131166910, 23 above
     * mtrl_transition_shared_axis_slide_distance. It then runs without a gap through 2131166924,
     * which is 15 names.
     */
    public static final int notification_action_icon_size = 2131166910;
    public static final int notification_action_text_size = 2131166911;
    public static final int notification_big_circle_margin = 2131166912;
    public static final int notification_content_margin_start = 2131166913;
    public static final int notification_large_icon_height = 2131166914;
    public static final int notification_large_icon_width = 2131166915;
    public static final int notification_main_column_padding_top = 2131166916;
    public static final int notification_media_narrow_margin = 2131166917;
    public static final int notification_right_icon_size = 2131166918;
    public static final int notification_right_side_padding_top = 2131166919;
    public static final int notification_small_icon_background_padding = 2131166920;
    public static final int notification_small_icon_size_as_large = 2131166921;
    public static final int notification_subtext_size = 2131166922;
    public static final int notification_top_pad = 2131166923;
    public static final int notification_top_pad_large_text = 2131166924;
    /**
     * test_mtrl_calendar_day_cornerSize stands alone at 2131167068, 144 above the last
     * notification value. It falls here because test_ sorts between notification_ and tooltip_.
     */
    public static final int test_mtrl_calendar_day_cornerSize = 2131167068;
    /**
     * The tooltip_ names take the eight values 2131167118 to 2131167125 in a row.
     * precise_anchor_extra_offset comes before precise_anchor_threshold because e orders before t.
     */
    public static final int tooltip_corner_radius = 2131167118;
    public static final int tooltip_horizontal_padding = 2131167119;
    public static final int tooltip_margin = 2131167120;
    public static final int tooltip_precise_anchor_extra_offset = 2131167121;
    public static final int tooltip_precise_anchor_threshold = 2131167122;
    public static final int tooltip_vertical_padding = 2131167123;
    public static final int tooltip_y_offset_non_touch = 2131167124;
    /**
     * 2131167125 is the largest value in the class and is still 16316522 below Integer.MAX_VALUE,
     * 2147483647, so every literal here fits in an int without overflow or an L suffix. The
     * smallest, 2131166085, is also positive, so every identifier in the class is positive.
     */
    public static final int tooltip_y_offset_touch = 2131167125;
}
