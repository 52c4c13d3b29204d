/*
 * Gathers Android string resource ids under plain names, so code can pass them to
 * Context.getString instead of naming R.string directly. Each field holds the id of the R.string
 * entry with the same name. None of them holds text or computes anything, so the text comes from
 * whichever resources the app resolves at runtime. SmartManager.init reads two of them, the AdMob
 * app id and the Yandex Metrica key. The rest are grouped by name prefix: abc_,
 * common_google_play_services_, com_facebook_ and a few others.
 */
package org.fentavik;

/**
 * The class is final and every member is a static int id, so it works as a namespace and no
 * instance state is involved.
 */
public final class StringIds {

    /**
     * SmartManager.init passes the text of this id as the second argument to MobileAds.initialize.
     */
    public static final int admob_app_id = R.string.admob_app_id;
    /**
     * Like every entry here, each abc_ field copies the R.string id of the same name. Renaming a
     * resource means changing both sides of the line, or the build fails.
     */
    public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
    public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
    public static final int abc_action_mode_done = R.string.abc_action_mode_done;
    public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
    public static final int abc_capital_off = R.string.abc_capital_off;
    public static final int abc_capital_on = R.string.abc_capital_on;
    /**
     * The shortcut label ids form one run with one entry per modifier or key name, and
     * abc_prepend_shortcut_label comes after them.
     */
    public static final int abc_menu_alt_shortcut_label = R.string.abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label = R.string.abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label = R.string.abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label = R.string.abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label = R.string.abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label = R.string.abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label = R.string.abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label = R.string.abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label = R.string.abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label = R.string.abc_prepend_shortcut_label;
    public static final int abc_search_hint = R.string.abc_search_hint;
    public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
    public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
    public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
    public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
    public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
    public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
    public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
    public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;

    /**
     * These two ids stand apart from any prefix group but follow the same rule: the field name
     * equals the resource name.
     */
    public static final int search_menu_title = R.string.search_menu_title;
    public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

    /**
     * The Google Play services group runs from here through common_signin_button_text_long. Each
     * id resolves to localized text only through a Context or Resources call.
     */
    public static final int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
    public static final int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
    public static final int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;
    public static final int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
    public static final int common_google_play_services_install_text = R.string.common_google_play_services_install_text;
    public static final int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
    public static final int common_google_play_services_notification_channel_name = R.string.common_google_play_services_notification_channel_name;
    public static final int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;
    public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
    public static final int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
    public static final int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
    public static final int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
    public static final int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
    public static final int common_google_play_services_updating_text = R.string.common_google_play_services_updating_text;
    public static final int common_google_play_services_wear_update_text = R.string.common_google_play_services_wear_update_text;
    public static final int common_open_on_phone = R.string.common_open_on_phone;
    public static final int common_signin_button_text = R.string.common_signin_button_text;
    public static final int common_signin_button_text_long = R.string.common_signin_button_text_long;


    /**
     * Facebook ids start here. Some declarations below are wrapped onto two lines, which changes
     * nothing about their values.
     */
    public static final int com_facebook_smart_device_instructions_or = R.string.com_facebook_smart_device_instructions_or;
    public static final int com_facebook_loginview_log_in_button_continue = R.string.com_facebook_loginview_log_in_button_continue;
    public static final int com_facebook_image_download_unknown_error =
            R.string.com_facebook_image_download_unknown_error;
    public static final int com_facebook_internet_permission_error_message =
            R.string.com_facebook_internet_permission_error_message;
    public static final int com_facebook_smart_device_instructions =
            R.string.com_facebook_smart_device_instructions;
    public static final int com_facebook_smart_login_confirmation_continue_as = R.string.com_facebook_smart_login_confirmation_continue_as;
    /**
     * The app id and login scheme ids sit inside the Facebook block even though they do not share
     * the com_facebook_ prefix.
     */
    public static final int facebook_app_id = R.string.facebook_app_id;
    public static final int fb_login_protocol_scheme = R.string.fb_login_protocol_scheme;
    /**
     * SmartManager.init reads this id with getString and passes the text to
     * YandexMetricaConfig.newConfigBuilder as the API key.
     */
    public static final int yandex_metrica_api_key = R.string.yandex_metrica_api_key;
    public static final int com_facebook_device_auth_instructions = R.string.com_facebook_device_auth_instructions;
    public static final int com_facebook_internet_permission_error_title = R.string.com_facebook_internet_permission_error_title;
    public static final int com_facebook_like_button_liked = R.string.com_facebook_like_button_liked;
    public static final int com_facebook_like_button_not_liked = R.string.com_facebook_like_button_not_liked;
    public static final int com_facebook_loading = R.string.com_facebook_loading;
    public static final int com_facebook_loginview_cancel_action = R.string.com_facebook_loginview_cancel_action;
    public static final int com_facebook_loginview_log_in_button = R.string.com_facebook_loginview_log_in_button;
    public static final int com_facebook_loginview_log_in_button_long = R.string.com_facebook_loginview_log_in_button_long;
    public static final int com_facebook_loginview_log_out_action = R.string.com_facebook_loginview_log_out_action;
    public static final int com_facebook_loginview_log_out_button = R.string.com_facebook_loginview_log_out_button;
    public static final int com_facebook_loginview_logged_in_as = R.string.com_facebook_loginview_logged_in_as;
    public static final int com_facebook_loginview_logged_in_using_facebook = R.string.com_facebook_loginview_logged_in_using_facebook;
    public static final int com_facebook_send_button_text = R.string.com_facebook_send_button_text;
    public static final int com_facebook_share_button_text = R.string.com_facebook_share_button_text;
    public static final int com_facebook_smart_login_confirmation_cancel =
            R.string.com_facebook_smart_login_confirmation_cancel;
    public static final int com_facebook_smart_login_confirmation_title = R.string.com_facebook_smart_login_confirmation_title;
    public static final int com_facebook_tooltip_default = R.string.com_facebook_tooltip_default;
    /**
     * This id and messenger_send_button_text follow the same direct mapping as the rest.
     */
    public static final int fcm_fallback_notification_channel_label = R.string.fcm_fallback_notification_channel_label;
    public static final int messenger_send_button_text = R.string.messenger_send_button_text;
    /**
     * Seven ids in order, s1 through s7, each set to R.string.s1 through R.string.s7 with matching
     * numbers.
     */
    public static final int s1 = R.string.s1;
    public static final int s2 = R.string.s2;
    public static final int s3 = R.string.s3;
    public static final int s4 = R.string.s4;
    public static final int s5 = R.string.s5;
    public static final int s6 = R.string.s6;
    public static final int s7 = R.string.s7;
}
