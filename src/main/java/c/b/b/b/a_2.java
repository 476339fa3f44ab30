/*
 * Holds twenty named int constants, with no methods, behavior or shared state around them. Their
 * values fill the run 2130837504 to 2130837523, each number used once, and ascending value follows
 * the alphabetical order of the names.
 */
package c.b.b.b;

public final class a_2 {
    public static final int design_fab_hide_motion_spec = 2130837505;
    public static final int design_fab_show_motion_spec = 2130837506;
    public static final int linear_indeterminate_line1_head_interpolator = 2130837507;
    public static final int linear_indeterminate_line1_tail_interpolator = 2130837508;
    public static final int linear_indeterminate_line2_head_interpolator = 2130837509;
    public static final int linear_indeterminate_line2_tail_interpolator = 2130837510;
    public static final int mtrl_btn_unelevated_state_list_anim = 2130837512;
    public static final int mtrl_card_state_list_anim = 2130837513;
    public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 2130837515;
    public static final int mtrl_extended_fab_change_size_expand_motion_spec = 2130837516;
    public static final int mtrl_extended_fab_hide_motion_spec = 2130837517;
    public static final int mtrl_extended_fab_show_motion_spec = 2130837518;
    public static final int mtrl_extended_fab_state_list_animator = 2130837519;
    public static final int mtrl_fab_hide_motion_spec = 2130837520;
    public static final int mtrl_fab_show_motion_spec = 2130837521;
    public static final int mtrl_fab_transformation_sheet_collapse_spec = 2130837522;
    public static final int mtrl_fab_transformation_sheet_expand_spec = 2130837523;
    /**
     * Though declared near the end, this is the lowest value in the run, so declaration order here
     * does not follow value order; find a neighbor by its number, not by its position.
     */
    public static final int design_appbar_state_list_animator = 2130837504;
    public static final int mtrl_btn_state_list_anim = 2130837511;
    public static final int mtrl_chip_state_list_anim = 2130837514;
}
