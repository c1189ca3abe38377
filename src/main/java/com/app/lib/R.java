package com.app.lib;

public final class R {
	public static final class anim {
		public static final int actionsheet_dialog_in = 0x7f040000;
		public static final int actionsheet_dialog_out = 0x7f040001;
		public static final int fade_in_center = 0x7f040005;
		public static final int fade_out_center = 0x7f040007;
		public static final int month_layout_out = 0x7f040009;
		public static final int pophidden_anim = 0x7f04000a;
		public static final int popshow_anim = 0x7f04000b;
		public static final int rotate_90_a = 0x7f04000f;
		public static final int rotate_90_b = 0x7f040010;
		public static final int rotate_a = 0x7f040011;
		public static final int rotate_b = 0x7f040012;
		public static final int slide_in_bottom = 0x7f040013;
		public static final int slide_in_from_bottom = 0x7f040014;
		public static final int slide_in_from_top = 0x7f040015;
		public static final int slide_in_top = 0x7f040016;
		public static final int slide_out_bottom = 0x7f040017;
		public static final int slide_out_to_bottom = 0x7f040018;
		public static final int slide_out_to_top = 0x7f040019;
		public static final int slide_out_top = 0x7f04001a;
		public static final int translate_in_buttom = 0x7f04001b;
		public static final int translate_left_in = 0x7f04001c;
		public static final int translate_left_out = 0x7f04001d;
		public static final int translate_out_buttom = 0x7f04001e;
		public static final int translate_right_in = 0x7f04001f;
		public static final int translate_right_out = 0x7f040020;
		public static final int zoom_enter = 0x7f040021;
		public static final int zoom_exit = 0x7f040022;
	}

	public static final class attr {
		public static final int ptrAdapterViewBackground = 0x7f01002b;
		public static final int ptrAnimationStyle = 0x7f010027;
		public static final int ptrDrawable = 0x7f010021;
		public static final int ptrDrawableBottom = 0x7f01002d;
		public static final int ptrDrawableEnd = 0x7f010023;
		public static final int ptrDrawableStart = 0x7f010022;
		public static final int ptrDrawableTop = 0x7f01002c;
		public static final int ptrHeaderBackground = 0x7f01001c;
		public static final int ptrHeaderSubTextColor = 0x7f01001e;
		public static final int ptrHeaderTextAppearance = 0x7f010025;
		public static final int ptrHeaderTextColor = 0x7f01001d;
		public static final int ptrListViewExtrasEnabled = 0x7f010029;
		public static final int ptrMode = 0x7f01001f;
		public static final int ptrOverScroll = 0x7f010024;
		public static final int ptrRefreshableViewBackground = 0x7f01001b;
		public static final int ptrRotateDrawableWhilePulling = 0x7f01002a;
		public static final int ptrScrollingWhileRefreshingEnabled = 0x7f010028;
		public static final int ptrShowIndicator = 0x7f010020;
		public static final int ptrSubHeaderTextAppearance = 0x7f010026;
		public static final int sv_buttonBackground = 0x7f010032;
		public static final int sv_buttonDrawable = 0x7f010031;
		public static final int sv_dividerDrawable = 0x7f010030;
		public static final int sv_favoriteDisplayed = 0x7f010037;
		public static final int sv_frameBackground = 0x7f01002f;
		public static final int sv_popupBackground = 0x7f010033;
		public static final int sv_popupDivider = 0x7f010035;
		public static final int sv_popupSelector = 0x7f010034;
		public static final int sv_popupTextColor = 0x7f010036;
		public static final int sv_shareViewHeight = 0x7f01002e;
		public static final int shareViewStyle = 0x7f010001;
		public static final int src = 0x7f010039;
		public static final int freezesAnimation = 0x7f010010;
		public static final int gifSource = 0x7f01000e;
		public static final int isOpaque = 0x7f01000f;
		public static final int diameter = 0x7f010006;
		public static final int bstroke = 0x7f010008;
		public static final int fstroke = 0x7f010007;
		public static final int fcolor = 0x7f010009;
		public static final int bcolor = 0x7f01000a;
		public static final int ctext = 0x7f01000b;
		public static final int cshowcircle = 0x7f01000c;
		public static final int imagesrc = 0x7f01000d;
		public static final int background = 0x7f010038;
		public static final int change = 0x7f01003a;
		public static final int scole = 0x7f01003b;
	}

	public static final class color {
		public static final int actionsheet_blue = 0x7f080000;
		public static final int actionsheet_gray = 0x7f080001;
		public static final int actionsheet_red = 0x7f080002;
		public static final int alertdialog_line = 0x7f080004;
		public static final int black = 0x7f08000e;
		public static final int black_overlay = 0x7f08000f;
		public static final int card_shadow = 0x7f080017;
		public static final int province_line_border = 0x7f0800af;
		public static final int text_light_gray = 0x7f0800df;
		public static final int trans = 0x7f0800cf;
		public static final int transparent = 0x7f0800d1;
		public static final int white_overlay = 0x7f0800da;
	}

	public static final class dimen {
		public static final int default_center_margin = 0x7f06000f;
		public static final int header_footer_left_right_padding = 0x7f060024;
		public static final int header_footer_top_bottom_padding = 0x7f060025;
		public static final int indicator_corner_radius = 0x7f060044;
		public static final int indicator_internal_padding = 0x7f060045;
		public static final int indicator_right_padding = 0x7f060046;
		public static final int pull_refresh_sub_text_size = 0x7f060064;
		public static final int pull_refresh_text_margin_right = 0x7f060065;
		public static final int pull_refresh_text_margin_top = 0x7f060066;
		public static final int pull_refresh_text_margin_top_p = 0x7f060067;
		public static final int pull_refresh_text_size = 0x7f060068;
		public static final int px_30 = 0x7f060085;
		public static final int sv__activity_icon_size = 0x7f0600b8;
		public static final int sv__preferred_dialog_width = 0x7f0600b9;
		public static final int sv__preferred_dropdown_item_height = 0x7f0600ba;
		public static final int sv__preferred_height = 0x7f0600bb;
	}

	public static final class drawable {
		public static final int actionsheet_bottom_selector = 0x7f020000;
		public static final int actionsheet_middle_selector = 0x7f020001;
		public static final int actionsheet_single_selector = 0x7f020002;
		public static final int actionsheet_top_selector = 0x7f020003;
		public static final int alertdialog_left_selector = 0x7f020004;
		public static final int alertdialog_right_selector = 0x7f020005;
		public static final int alertdialog_single_selector = 0x7f020006;
		public static final int default_ptr_flip = 0x7f02001e;
		public static final int default_ptr_rotate = 0x7f02001f;
		public static final int indicator_arrow = 0x7f020035;
		public static final int indicator_bg_bottom = 0x7f020036;
		public static final int indicator_bg_top = 0x7f020037;
		public static final int loading_1 = 0x7f020045;
		public static final int loading_10 = 0x7f020046;
		public static final int loading_11 = 0x7f020047;
		public static final int loading_12 = 0x7f020048;
		public static final int loading_2 = 0x7f020049;
		public static final int loading_3 = 0x7f02004a;
		public static final int loading_4 = 0x7f02004b;
		public static final int loading_5 = 0x7f02004c;
		public static final int loading_6 = 0x7f02004d;
		public static final int loading_7 = 0x7f02004e;
		public static final int loading_8 = 0x7f02004f;
		public static final int loading_9 = 0x7f020050;
		public static final int progress_blue = 0x7f020069;
		public static final int toast_actionsheet_bottom_normal = 0x7f02008d;
		public static final int toast_actionsheet_bottom_pressed = 0x7f02008e;
		public static final int toast_actionsheet_middle_normal = 0x7f02008f;
		public static final int toast_actionsheet_middle_pressed = 0x7f020090;
		public static final int toast_actionsheet_single_normal = 0x7f020091;
		public static final int toast_actionsheet_single_pressed = 0x7f020092;
		public static final int toast_actionsheet_top_normal = 0x7f020093;
		public static final int toast_actionsheet_top_pressed = 0x7f020094;
		public static final int toast_alert_bg = 0x7f020095;
		public static final int toast_alert_btn_left_pressed = 0x7f020096;
		public static final int toast_alert_btn_right_pressed = 0x7f020097;
		public static final int toast_alert_btn_single_pressed = 0x7f020098;
		public static final int toast_trans_bg = 0x7f020099;
		public static final int wheel_bg = 0x7f0200a3;
		public static final int wheel_bg_w = 0x7f0200a4;
		public static final int wheel_val = 0x7f0200a5;
		public static final int wheel_val_w = 0x7f0200a6;
	}

	public static final class id {
		public static final int activity_chooser_view_content = 0x7f0901cd;
		public static final int btn_neg = 0x7f0900fe;
		public static final int btn_pos = 0x7f090100;
		public static final int content_container = 0x7f090121;
		public static final int default_activity_button = 0x7f0901d0;
		public static final int dialog_Group = 0x7f0901dc;
		public static final int dialog_marBottom = 0x7f0901d6;
		public static final int edittxt_result = 0x7f0901db;
		public static final int expand_activities_button = 0x7f0901ce;
		public static final int fl_inner = 0x7f0901c4;
		public static final int footer_container = 0x7f090127;
		public static final int gridview = 0x7f090008;
		public static final int header_container = 0x7f090125;
		public static final int id_province = 0x7f0901dd;
		public static final int image = 0x7f0901cf;
		public static final int img_line = 0x7f0900ff;
		public static final int lLayout_bg = 0x7f0901d4;
		public static final int lLayout_content = 0x7f0901d9;
		public static final int list = 0x7f090126;
		public static final int list_item = 0x7f0901d2;
		public static final int outmost_container = 0x7f090120;
		public static final int pull_to_refresh_image = 0x7f0901c5;
		public static final int pull_to_refresh_progress = 0x7f090189;
		public static final int pull_to_refresh_sub_text = 0x7f0901c7;
		public static final int pull_to_refresh_text = 0x7f0901c6;
		public static final int sLayout_content = 0x7f0901d8;
		public static final int scrollview = 0x7f09000d;
		public static final int title = 0x7f0901d3;
		public static final int txt_cancel = 0x7f0901da;
		public static final int txt_msg = 0x7f0901d5;
		public static final int txt_title = 0x7f0901d7;
		public static final int view_container = 0x7f090128;
		public static final int viewpager = 0x7f090011;
		public static final int webview = 0x7f090012;

		public static final int both = 0x7f090015;
		public static final int disabled = 0x7f090016;
		public static final int flip = 0x7f09001c;
		public static final int manualOnly = 0x7f090017;
		public static final int pullDownFromTop = 0x7f090018;
		public static final int pullFromEnd = 0x7f090019;
		public static final int pullFromStart = 0x7f09001a;
		public static final int pullUpFromBottom = 0x7f09001b;
		public static final int rotate = 0x7f09001d;
		public static final int image1 = 0x7f0901d1;
	}

	public static final class integer {
		public static final int animation_default_duration = 0x7f0a0000;
	}

	public static final class layout {
		public static final int base_container = 0x7f030032;
		public static final int dialog_grid = 0x7f030035;
		public static final int dialog_list = 0x7f030036;
		public static final int dialog_progress = 0x7f030037;
		public static final int dialog_view = 0x7f030038;
		public static final int progress = 0x7f030048;
		public static final int progress_center = 0x7f030049;
		public static final int pull_to_refresh_header_horizontal = 0x7f03004a;
		public static final int pull_to_refresh_header_vertical = 0x7f03004b;
		public static final int sv__share_view = 0x7f03004e;
		public static final int sv__share_view_impl = 0x7f03004f;
		public static final int sv__share_view_list_item = 0x7f030050;
		public static final int toast_alertdialog_notitle = 0x7f030051;
		public static final int toast_view_actionsheet = 0x7f030052;
		public static final int toast_view_alertdialog = 0x7f030053;
		public static final int wheel_dialog = 0x7f030054;
	}

	public static final class raw {
		public static final int beep = 0x7f050000;
		public static final int realm_properties = 0x7f050001;
	}

	public static final class string {
		public static final int app_name = 0x7f0b0007;
		public static final int Choose_an_application = 0x7f0b0000;
		public static final int See_all___ = 0x7f0b0002;
		public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0b003e;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0b003f;
		public static final int pull_to_refresh_from_bottom_release_label = 0x7f0b0040;
		public static final int pull_to_refresh_pull_label = 0x7f0b0041;
		public static final int pull_to_refresh_refreshing_label = 0x7f0b0042;
		public static final int pull_to_refresh_release_label = 0x7f0b0043;
	}

	public static final class style {
		public static final int ActionSheetDialogAnimation = 0x7f070001;
		public static final int ActionSheetDialogStyle = 0x7f070002;
		public static final int AlertDialogStyle = 0x7f070003;
		public static final int AppBaseTheme = 0x7f070000;
		public static final int AppTheme = 0x7f070007;
	}

	public static final class styleable {
		public static final int[] CircleProgress = {
				0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
				0x7f01000b, 0x7f01000c, 0x7f01000d

		};
		public static final int CircleProgress_bcolor = 4;
		public static final int CircleProgress_bstroke = 2;
		public static final int CircleProgress_cshowcircle = 6;
		public static final int CircleProgress_ctext = 5;
		public static final int CircleProgress_diameter = 0;
		public static final int CircleProgress_fcolor = 3;
		public static final int CircleProgress_fstroke = 1;
		public static final int CircleProgress_imagesrc = 7;

		public static final int[] GifTextureView = { 0x7f01000e, 0x7f01000f };
		public static final int GifTextureView_gifSource = 0;
		public static final int GifTextureView_isOpaque = 1;

		public static final int[] GifView = { 0x7f010010

		};
		public static final int GifView_freezesAnimation = 0;

		public static final int[] PullToRefresh = { 0x7f01001b, 0x7f01001c,
				0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
				0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
				0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b,
				0x7f01002c, 0x7f01002d

		};
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

		public static final int[] ShareView = { 0x7f01002e, 0x7f01002f,
				0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034,
				0x7f010035, 0x7f010036, 0x7f010037

		};
		public static final int ShareView_sv_buttonBackground = 4;
		public static final int ShareView_sv_buttonDrawable = 3;
		public static final int ShareView_sv_dividerDrawable = 2;
		public static final int ShareView_sv_favoriteDisplayed = 9;
		public static final int ShareView_sv_frameBackground = 1;
		public static final int ShareView_sv_popupBackground = 5;
		public static final int ShareView_sv_popupDivider = 7;
		public static final int ShareView_sv_popupSelector = 6;
		public static final int ShareView_sv_popupTextColor = 8;
		public static final int ShareView_sv_shareViewHeight = 0;

		public static final int[] ViewEx = { 0x7f010038, 0x7f010039,
				0x7f01003a, 0x7f01003b

		};
		public static final int ViewEx_background = 0;
		public static final int ViewEx_change = 2;
		public static final int ViewEx_scole = 3;
		public static final int ViewEx_src = 1;
	};
}
