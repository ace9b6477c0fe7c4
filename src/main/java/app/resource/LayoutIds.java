/*
 * Holds named int constants with no methods, split the same way: fields with an inline value are
 * compile-time constants copied into callers, and blank ones get their numbers in the static block
 * at class initialisation. In declaration order the values ascend with no repeats, from 2131427328
 * to 2131427474, with a few gaps.
 */
package app.resource;

public final class LayoutIds {
    /**
     * A blank final, so it cannot be a switch case label; the static block gives it 2131427328,
     * the lowest value in the class.
     */
    public static final int abc_action_bar_title_item;
    public static final int abc_action_bar_up_container = 2131427329;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar = 2131427332;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view;
    public static final int abc_activity_chooser_view_list_item;
    public static final int abc_alert_dialog_button_bar_material = 2131427336;
    public static final int abc_alert_dialog_material = 2131427337;
    public static final int abc_alert_dialog_title_material = 2131427338;
    public static final int abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout;
    public static final int abc_screen_content_include = 2131427348;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material = 2131427354;
    public static final int abc_tooltip;
    /**
     * After 2131427355 on the field above, the sequence jumps to 2131427380 here and then to
     * 2131427464 on the next field, so the numbers are not dense.
     */
    public static final int custom_dialog = 2131427380;
    public static final int notification_action = 2131427464;
    public static final int notification_action_tombstone = 2131427465;
    public static final int notification_template_custom_big = 2131427466;
    public static final int notification_template_icon_group = 2131427467;
    public static final int notification_template_part_chronometer = 2131427468;
    public static final int notification_template_part_time = 2131427469;
    /**
     * The value 2131427470 is skipped between 2131427469 on the previous field and 2131427471
     * here.
     */
    public static final int select_dialog_item_material = 2131427471;
    public static final int select_dialog_multichoice_material = 2131427472;
    public static final int select_dialog_singlechoice_material = 2131427473;
    /**
     * Declared last, this blank final gets 2131427474, the highest value, one above the field
     * before it.
     */
    public static final int support_simple_spinner_dropdown_item;

    static {
        // Every blank final above must be assigned exactly once in this block or the class fails
        // to compile; values set here are read at run time, after the block has run.
        abc_action_bar_title_item = 2131427328;
        abc_action_menu_item_layout = 2131427330;
        abc_action_menu_layout = 2131427331;
        abc_action_mode_close_item_material = 2131427333;
        abc_activity_chooser_view = 2131427334;
        abc_activity_chooser_view_list_item = 2131427335;
        abc_cascading_menu_item_layout = 2131427339;
        abc_dialog_title_material = 2131427340;
        abc_expanded_menu_layout = 2131427341;
        abc_list_menu_item_checkbox = 2131427342;
        abc_list_menu_item_icon = 2131427343;
        abc_list_menu_item_layout = 2131427344;
        abc_list_menu_item_radio = 2131427345;
        abc_popup_menu_header_item_layout = 2131427346;
        abc_popup_menu_item_layout = 2131427347;
        abc_screen_simple = 2131427349;
        abc_screen_simple_overlay_action_mode = 2131427350;
        abc_screen_toolbar = 2131427351;
        abc_search_dropdown_item_icons_2line = 2131427352;
        abc_search_view = 2131427353;
        abc_tooltip = 2131427355;
        support_simple_spinner_dropdown_item = 2131427474;
    }
}
