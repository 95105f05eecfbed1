package com.google.android.gms.ads;

public final class R {
	
	public static final class attr {
		public static final int adSize = 2130772012;
		public static final int adSizes = 2130772013;
		public static final int adUnitId = 2130772014;
		public static final int buttonSize = 2130772196;
		public static final int circleCrop = 2130772175;
		public static final int colorScheme = 2130772197;
		public static final int imageAspectRatio = 2130772174;
		public static final int imageAspectRatioAdjust = 2130772173;
		public static final int scopeUris = 2130772198;
	}

	public static final class color {
		public static final int common_action_bar_splitter = 2131624046;
		public static final int common_google_signin_btn_text_dark = 2131624135;
		public static final int common_google_signin_btn_text_dark_default = 2131624048;
		public static final int common_google_signin_btn_text_dark_disabled = 2131624049;
		public static final int common_google_signin_btn_text_dark_focused = 2131624050;
		public static final int common_google_signin_btn_text_dark_pressed = 2131624051;
		public static final int common_google_signin_btn_text_light = 2131624136;
		public static final int common_google_signin_btn_text_light_default = 2131624052;
		public static final int common_google_signin_btn_text_light_disabled = 2131624053;
		public static final int common_google_signin_btn_text_light_focused = 2131624054;
		public static final int common_google_signin_btn_text_light_pressed = 2131624055;
		public static final int common_plus_signin_btn_text_dark = 2131624137;
		public static final int common_plus_signin_btn_text_dark_default = 2131624056;
		public static final int common_plus_signin_btn_text_dark_disabled = 2131624057;
		public static final int common_plus_signin_btn_text_dark_focused = 2131624058;
		public static final int common_plus_signin_btn_text_dark_pressed = 2131624059;
		public static final int common_plus_signin_btn_text_light = 2131624138;
		public static final int common_plus_signin_btn_text_light_default = 2131624060;
		public static final int common_plus_signin_btn_text_light_disabled = 2131624061;
		public static final int common_plus_signin_btn_text_light_focused = 2131624062;
		public static final int common_plus_signin_btn_text_light_pressed = 2131624063;
	}

	public static final class dimen {
	}

	public static final class drawable {
		public static final int common_full_open_on_phone = 2130837763;
		public static final int common_google_signin_btn_icon_dark = 2130837764;
		public static final int common_google_signin_btn_icon_dark_disabled = 2130837765;
		public static final int common_google_signin_btn_icon_dark_focused = 2130837766;
		public static final int common_google_signin_btn_icon_dark_normal = 2130837767;
		public static final int common_google_signin_btn_icon_dark_pressed = 2130837768;
		public static final int common_google_signin_btn_icon_light = 2130837769;
		public static final int common_google_signin_btn_icon_light_disabled = 2130837770;
		public static final int common_google_signin_btn_icon_light_focused = 2130837771;
		public static final int common_google_signin_btn_icon_light_normal = 2130837772;
		public static final int common_google_signin_btn_icon_light_pressed = 2130837773;
		public static final int common_google_signin_btn_text_dark = 2130837774;
		public static final int common_google_signin_btn_text_dark_disabled = 2130837775;
		public static final int common_google_signin_btn_text_dark_focused = 2130837776;
		public static final int common_google_signin_btn_text_dark_normal = 2130837777;
		public static final int common_google_signin_btn_text_dark_pressed = 2130837778;
		public static final int common_google_signin_btn_text_light = 2130837779;
		public static final int common_google_signin_btn_text_light_disabled = 2130837780;
		public static final int common_google_signin_btn_text_light_focused = 2130837781;
		public static final int common_google_signin_btn_text_light_normal = 2130837782;
		public static final int common_google_signin_btn_text_light_pressed = 2130837783;
		public static final int common_ic_googleplayservices = 2130837784;
		public static final int common_plus_signin_btn_icon_dark = 2130837785;
		public static final int common_plus_signin_btn_icon_dark_disabled = 2130837786;
		public static final int common_plus_signin_btn_icon_dark_focused = 2130837787;
		public static final int common_plus_signin_btn_icon_dark_normal = 2130837788;
		public static final int common_plus_signin_btn_icon_dark_pressed = 2130837789;
		public static final int common_plus_signin_btn_icon_light = 2130837790;
		public static final int common_plus_signin_btn_icon_light_disabled = 2130837791;
		public static final int common_plus_signin_btn_icon_light_focused = 2130837792;
		public static final int common_plus_signin_btn_icon_light_normal = 2130837793;
		public static final int common_plus_signin_btn_icon_light_pressed = 2130837794;
		public static final int common_plus_signin_btn_text_dark = 2130837795;
		public static final int common_plus_signin_btn_text_dark_disabled = 2130837796;
		public static final int common_plus_signin_btn_text_dark_focused = 2130837797;
		public static final int common_plus_signin_btn_text_dark_normal = 2130837798;
		public static final int common_plus_signin_btn_text_dark_pressed = 2130837799;
		public static final int common_plus_signin_btn_text_light = 2130837800;
		public static final int common_plus_signin_btn_text_light_disabled = 2130837801;
		public static final int common_plus_signin_btn_text_light_focused = 2130837802;
		public static final int common_plus_signin_btn_text_light_normal = 2130837803;
		public static final int common_plus_signin_btn_text_light_pressed = 2130837804;
	}

	public static final class id {
		public static final int adjust_height = 2131689520;
		public static final int adjust_width = 2131689521;
		public static final int auto = 2131689530;
		public static final int dark = 2131689531;
		public static final int icon_only = 2131689527;
		public static final int light = 2131689532;
		public static final int none = 2131689499;
		public static final int normal = 2131689494;
		public static final int standard = 2131689528;
		public static final int wide = 2131689529;
		public static final int wrap_content = 2131689535;
	}

	public static final class integer {
		public static final int google_play_services_version = 2131296312;
	}

	public static final class layout {
	}

	public static final class raw {
		public static final int gtm_analytics = 2131099649;
	}

	public static final class string {
		public static final int accept = 2131165426;
		public static final int auth_google_play_services_client_facebook_display_name = 2131165433;
		public static final int auth_google_play_services_client_google_display_name = 2131165434;
		public static final int common_google_play_services_api_unavailable_text = 2131165197;
		public static final int common_google_play_services_enable_button = 2131165198;
		public static final int common_google_play_services_enable_text = 2131165199;
		public static final int common_google_play_services_enable_title = 2131165200;
		public static final int common_google_play_services_install_button = 2131165201;
		public static final int common_google_play_services_install_text_phone = 2131165202;
		public static final int common_google_play_services_install_text_tablet = 2131165203;
		public static final int common_google_play_services_install_title = 2131165204;
		public static final int common_google_play_services_invalid_account_text = 2131165205;
		public static final int common_google_play_services_invalid_account_title = 2131165206;
		public static final int common_google_play_services_network_error_text = 2131165207;
		public static final int common_google_play_services_network_error_title = 2131165208;
		public static final int common_google_play_services_notification_ticker = 2131165209;
		public static final int common_google_play_services_restricted_profile_text = 2131165210;
		public static final int common_google_play_services_restricted_profile_title = 2131165211;
		public static final int common_google_play_services_sign_in_failed_text = 2131165212;
		public static final int common_google_play_services_sign_in_failed_title = 2131165213;
		public static final int common_google_play_services_unknown_issue = 2131165214;
		public static final int common_google_play_services_unsupported_text = 2131165215;
		public static final int common_google_play_services_unsupported_title = 2131165216;
		public static final int common_google_play_services_update_button = 2131165217;
		public static final int common_google_play_services_update_text = 2131165218;
		public static final int common_google_play_services_update_title = 2131165219;
		public static final int common_google_play_services_updating_text = 2131165220;
		public static final int common_google_play_services_updating_title = 2131165221;
		public static final int common_google_play_services_wear_update_text = 2131165222;
		public static final int common_open_on_phone = 2131165223;
		public static final int common_signin_button_text = 2131165224;
		public static final int common_signin_button_text_long = 2131165225;
		public static final int create_calendar_message = 2131165444;
		public static final int create_calendar_title = 2131165445;
		public static final int decline = 2131165447;
		public static final int store_picture_message = 2131165470;
		public static final int store_picture_title = 2131165471;
	}

	public static final class style {
		public static final int Theme_IAPTheme = 2131362185;
	}
	
	public static final class styleable {
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
		
		/** Attributes of AdsAttrs: adSize, adSizes, adUnitId. */
		public static final int[] AdsAttrs = new int[] {
            0x7f01002c,
            0x7f01002d,
            0x7f01002e };
		 
		 public static final int[] LoadingImageView = {
		        0x7f0100cd, 0x7f0100ce, 0x7f0100cf
		 };
		 
		 public static final int[] SignInButton = {
		        0x7f0100e4,
		        0x7f0100e5,
		        0x7f0100e6
		 };
	}

}
