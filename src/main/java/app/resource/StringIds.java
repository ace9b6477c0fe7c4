/*
 * Holds named int constants with no methods, again mixing inline compile-time constants with blank
 * finals set in the static block. In declaration order the values ascend without repeats, in steps
 * of one from 2131623939 to 2131623965, then two values well beyond that run.
 */
package app.resource;

public final class StringIds {
    public static final int abc_action_bar_home_description = 2131623939;
    /**
     * A blank final, so not a constant expression and not usable as a case label; its 2131623940
     * from the static block is one above the inline field before it.
     */
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131623941;
    public static final int abc_action_mode_done = 2131623942;
    public static final int abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application;
    public static final int abc_capital_off = 2131623945;
    public static final int abc_capital_on = 2131623946;
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131623957;
    public static final int abc_searchview_description_clear = 2131623958;
    public static final int abc_searchview_description_query = 2131623959;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131623961;
    public static final int abc_searchview_description_voice = 2131623962;
    public static final int abc_shareactionprovider_share_with = 2131623963;
    public static final int abc_shareactionprovider_share_with_application = 2131623964;
    public static final int abc_toolbar_collapse_description = 2131623965;
    /**
     * The sequence jumps from 2131623965 to 2131624142 here and then to 2131624167, so these two
     * fields lie outside the consecutive run above.
     */
    public static final int search_menu_title = 2131624142;
    public static final int status_bar_notification_info_overflow = 2131624167;

    static {
        // Each blank final above is assigned exactly once here, as definite assignment requires; a
        // blank field added above needs a matching line in this block.
        abc_action_bar_up_description = 2131623940;
        abc_activity_chooser_view_see_all = 2131623943;
        abc_activitychooserview_choose_application = 2131623944;
        abc_menu_alt_shortcut_label = 2131623947;
        abc_menu_ctrl_shortcut_label = 2131623948;
        abc_menu_delete_shortcut_label = 2131623949;
        abc_menu_enter_shortcut_label = 2131623950;
        abc_menu_function_shortcut_label = 2131623951;
        abc_menu_meta_shortcut_label = 2131623952;
        abc_menu_shift_shortcut_label = 2131623953;
        abc_menu_space_shortcut_label = 2131623954;
        abc_menu_sym_shortcut_label = 2131623955;
        abc_prepend_shortcut_label = 2131623956;
        abc_searchview_description_search = 2131623960;
    }
}
