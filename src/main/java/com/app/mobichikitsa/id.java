package com.app.mobichikitsa;

/**
 * View ids of the doctor search screen. Each field is the id resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class id {
    public static int doctor_like_button = R.id.doctor_like_button;
    public static int doctor_name = R.id.doctor_name;
    public static int doctor_photo = R.id.doctor_photo;
    public static int doctor_review_count = R.id.doctor_review_count;
    public static int doctor_speciality = R.id.doctor_speciality;
    public static int layout_click = R.id.layout_click;
    public static int layout_content = R.id.layout_content;
    public static int layout_header = R.id.layout_header;
    public static int layout_swipe_refresh = R.id.layout_swipe_refresh;
    public static int nav_back_button = R.id.nav_back_button;
    public static int nav_search_button = R.id.nav_search_button;
    public static int no_doctors_container = R.id.no_doctors_container;
    public static int page_subtitle = R.id.page_subtitle;
    public static int page_title = R.id.page_title;
    public static int rating_bar = R.id.rating_bar;
    public static int result_count_view = R.id.result_count_view;
    public static int rv_list = R.id.rv_list;
    public static int search_input = R.id.search_input;
    public static int videovisit_layout = R.id.videovisit_layout;
}
