/*
 * Holds integer tables, one group per custom view: an int array of ids and named index constants
 * that point into that array. In every group the index constants run from 0 up to the array length
 * minus one, so each name picks one array slot. Inserting, removing or reordering an id shifts
 * every later slot, so the array and its index constants must change together.
 */
package app.service;

public final class StyleableIds {

    // dialog_check_box
    public static final int DialogCheckbox_y_color_checked = 0x0;
    public static final int DialogCheckbox_y_color_tick = 0x1;
    public static final int DialogCheckbox_y_color_unchecked = 0x2;
    public static final int DialogCheckbox_y_color_unchecked_stroke = 0x3;
    public static final int DialogCheckbox_y_duration = 0x4;
    public static final int DialogCheckbox_y_stroke_width = 0x5;
    /**
     * Six ids, addressed by indices 0 to 5.
     */
    public static final int[] DialogCheckbox = {
            0x7f01058b, 0x7f01058c, 0x7f01058d, 0x7f01058e,
            0x7f01058f, 0x7f010590
    };
    // dialog_check_box_end

    public static final int DialogOptionView_dov_icon_drawable = 0x0;
    public static final int DialogOptionView_dov_is_checked = 0x1;
    public static final int DialogOptionView_dov_is_show_icon = 0x2;
    public static final int DialogOptionView_dov_is_show_seek_bar = 0x3;
    public static final int DialogOptionView_dov_option_text = 0x4;
    /**
     * Five ids, addressed by indices 0 to 4 in the order listed above.
     */
    public static final int[] DialogOptionView = {
            0x7f010171, 0x7f010172, 0x7f010173, 0x7f010174, 0x7f010175
    };

    // hardware infor
    public static final int HardwareInfoComponent_hic_content_text = 0x0;
    public static final int HardwareInfoComponent_hic_icon_drawable = 0x1;
    public static final int HardwareInfoComponent_hic_icon_size_rate = 0x2;
    public static final int HardwareInfoComponent_hic_title_text = 0x3;
    public static final int HardwareInfoComponent_hic_unit_text = 0x4;

    /**
     * Five ids, matching the five index constants 0 to 4.
     */
    public static final int[] HardwareInfoComponent = {
            0x7f01020e, 0x7f01020f, 0x7f010210, 0x7f010211, 0x7f010212
    };

    public static final int HardwareInfoRingView_hirv_progress = 0x0;
    public static final int HardwareInfoRingView_hirv_ring_progress_bar_color = 0x1;
    public static final int HardwareInfoRingView_hirv_title_text = 0x2;
    public static final int HardwareInfoRingView_hirv_unit_text = 0x3;

    /**
     * Four ids; the trailing comma adds no element, so indices 0 to 3 cover it.
     */
    public static final int[] HardwareInfoRingView = {
            0x7f010220, 0x7f010221, 0x7f010222, 0x7f010223,
    };
    // hardware infor end

    // ObroRexView
    public static final int ObroRexView_sliding_bar_drawable = 0;
    public static final int ObroRexView_sliding_bottom_drawable = 1;
    public static final int ObroRexView_sliding_left_bottom_radius = 2;
    public static final int ObroRexView_sliding_left_top_radius = 3;
    public static final int ObroRexView_sliding_right_bottom_radius = 4;
    public static final int ObroRexView_sliding_right_top_radius = 5;
    public static final int ObroRexView_sliding_top_text = 6;

    /**
     * Seven ids, addressed by indices 0 to 6.
     */
    public static final int[] ObroRexView = {
            0x7f01043d, 0x7f01043e, 0x7f01043f, 0x7f010440,
            0x7f010441, 0x7f010442, 0x7f010443
    };

    // TCCButtonView
    public static final int TCCButtonView_tcc_button_icon = 0;
    public static final int TCCButtonView_tcc_button_text = 1;

    /**
     * Two ids: index 0 for the icon and index 1 for the text.
     */
    public static final int[] TCCButtonView = {
            0x7f0104ca, 0x7f0104cb
    };

    //ViewPagerIndicator
    public static final int ViewPagerIndicator_vpi_animation = 0x0;
    public static final int ViewPagerIndicator_vpi_default_color = 0x1;
    public static final int ViewPagerIndicator_vpi_distance = 0x2;
    public static final int ViewPagerIndicator_vpi_distanceType = 0x3;
    public static final int ViewPagerIndicator_vpi_indicatorType = 0x4;
    public static final int ViewPagerIndicator_vpi_length = 0x5;
    public static final int ViewPagerIndicator_vpi_num = 0x6;
    public static final int ViewPagerIndicator_vpi_radius = 0x7;
    public static final int ViewPagerIndicator_vpi_radius_selected = 0x8;
    public static final int ViewPagerIndicator_vpi_selected_color = 0x9;

    /**
     * Ten ids, addressed by indices 0 to 9.
     */
    public static final int[] ViewPagerIndicator = {
            0x7f01056d, 0x7f01056e, 0x7f01056f, 0x7f010570,
            0x7f010571, 0x7f010572, 0x7f010573, 0x7f010574,
            0x7f010575, 0x7f010576
    };

}
