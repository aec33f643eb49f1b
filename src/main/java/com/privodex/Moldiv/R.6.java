package com.privodex.Moldiv;

public final class R {

    public static final class style {
        public static int ActivityTheme = 0x7f130000;
        public static int AppTheme = 0x7f130009;
        public static int SeekBarCapture = 0x7f130182;
        public static int SwitchTheme = 0x7f1301a5;
        public static int edit_content = 0x7f13043f;

        private style() {}
    }

    /**
     * Attribute arrays for custom views and the indices of each attribute within them.
     */
    public static final class styleable {

        // Indices into DragSortListView
        public static int DragSortListView_click_remove_id;
        public static int DragSortListView_collapsed_height = 1;
        public static int DragSortListView_drag_enabled = 2;
        public static int DragSortListView_drag_handle_id = 3;
        public static int DragSortListView_drag_scroll_start = 4;
        public static int DragSortListView_drag_start_mode = 5;
        public static int DragSortListView_drop_animation_duration = 6;
        public static int DragSortListView_fling_handle_id = 7;
        public static int DragSortListView_float_alpha = 8;
        public static int DragSortListView_float_background_color = 9;
        public static int DragSortListView_max_drag_scroll_speed = 10;
        public static int DragSortListView_remove_animation_duration = 11;
        public static int DragSortListView_remove_enabled = 12;
        public static int DragSortListView_remove_mode = 13;
        public static int DragSortListView_slide_shuffle_speed = 14;
        public static int DragSortListView_sort_enabled = 15;
        public static int DragSortListView_track_drag_sort = 16;
        public static int DragSortListView_use_default_controller = 17;
        // Indices into SlidingMenu
        public static int SlidingMenu_behindOffset;
        public static int SlidingMenu_behindScrollScale = 1;
        public static int SlidingMenu_behindWidth = 2;
        public static int SlidingMenu_fadeDegree = 3;
        public static int SlidingMenu_fadeEnabled = 4;
        public static int SlidingMenu_mode = 5;
        public static int SlidingMenu_selectorDrawable = 6;
        public static int SlidingMenu_selectorEnabled = 7;
        public static int SlidingMenu_shadowDrawable = 8;
        public static int SlidingMenu_shadowWidth = 9;
        public static int SlidingMenu_touchModeAbove = 10;
        public static int SlidingMenu_touchModeBehind = 11;
        public static int SlidingMenu_viewAbove = 12;
        public static int SlidingMenu_viewBehind = 13;
        // Indices into StaggeredGridView
        public static int StaggeredGridView_column_count;
        public static int StaggeredGridView_column_count_landscape = 1;
        public static int StaggeredGridView_column_count_portrait = 2;
        public static int StaggeredGridView_grid_paddingBottom = 3;
        public static int StaggeredGridView_grid_paddingLeft = 4;
        public static int StaggeredGridView_grid_paddingRight = 5;
        public static int StaggeredGridView_grid_paddingTop = 6;
        public static int StaggeredGridView_item_margin = 7;
        public static int[] DragSortListView = {
                0x7f0400cf, 0x7f0400e2, 0x7f040168, 0x7f040169,
                0x7f04016a, 0x7f04016b, 0x7f040177, 0x7f0401b4,
                0x7f0401b5, 0x7f0401b6, 0x7f0402d7, 0x7f040411,
                0x7f040412, 0x7f040413, 0x7f040457, 0x7f04045c,
                0x7f04052a, 0x7f040541
        };
        public static int[] SlidingMenu = {
                0x7f04006b, 0x7f04006c, 0x7f04006d, 0x7f0401af,
                0x7f0401b0, 0x7f0402ec, 0x7f040432, 0x7f040433,
                0x7f040436, 0x7f040437, 0x7f040522, 0x7f040523,
                0x7f04054a, 0x7f04054b
        };
        public static int[] StaggeredGridView = {
                0x7f040111, 0x7f040112, 0x7f040113, 0x7f0401eb,
                0x7f0401ec, 0x7f0401ed, 0x7f0401ee, 0x7f040242
        };

        private styleable() {}
    }
}
