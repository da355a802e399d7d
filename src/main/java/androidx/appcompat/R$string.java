/*
 * Maps appcompat string resource names to integer ids, one `public static final int` per resource,
 * for code that looks up strings by these ids. Most fields are set where they are declared. The
 * rest are set once in the static initializer, which runs when the class loads.
 */
package androidx.appcompat;

public final class R$string {
    public static final int abc_action_bar_home_description = 2131558400;
    /**
     * This field has no value here; the static block sets it. So it is not a compile-time
     * constant, and Java reads it at run time instead of copying its value into the classes that
     * use it.
     */
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131558402;
    public static final int abc_action_mode_done = 2131558403;
    public static final int abc_activity_chooser_view_see_all = 2131558404;
    public static final int abc_activitychooserview_choose_application = 2131558405;
    public static final int abc_capital_off = 2131558406;
    public static final int abc_capital_on = 2131558407;
    /**
     * The ten shortcut label fields that start here take ids 2131558408 to 2131558417, which fill
     * the gap between `abc_capital_on` (2131558407) and `abc_search_hint` (2131558418).
     */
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
    public static final int abc_search_hint = 2131558418;
    public static final int abc_searchview_description_clear = 2131558419;
    public static final int abc_searchview_description_query = 2131558420;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131558422;
    public static final int abc_searchview_description_voice = 2131558423;
    public static final int abc_shareactionprovider_share_with = 2131558424;
    public static final int abc_shareactionprovider_share_with_application = 2131558425;
    public static final int abc_toolbar_collapse_description = 2131558426;
    public static final int search_menu_title = 2131558472;

    static {
        // Each field here must be set exactly once; if one is left unset, the class does not
        // compile.
        abc_menu_alt_shortcut_label = 2131558408;
        abc_menu_ctrl_shortcut_label = 2131558409;
        abc_menu_delete_shortcut_label = 2131558410;
        abc_menu_enter_shortcut_label = 2131558411;
        abc_menu_function_shortcut_label = 2131558412;
        abc_menu_meta_shortcut_label = 2131558413;
        abc_menu_shift_shortcut_label = 2131558414;
        abc_menu_space_shortcut_label = 2131558415;
        abc_menu_sym_shortcut_label = 2131558416;
        abc_prepend_shortcut_label = 2131558417;
        abc_searchview_description_search = 2131558421;
        abc_action_bar_up_description = 2131558401;
    }

    /**
     * The class only holds static ids, so this private constructor keeps it from being
     * instantiated.
     */
    private R$string() {
    }
}
