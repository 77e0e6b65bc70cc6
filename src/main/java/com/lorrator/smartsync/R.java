package com.lorrator.smartsync;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int slide_in_left=0x7f040002;
        public static final int slide_in_right=0x7f040003;
        public static final int slide_out_left=0x7f040004;
        public static final int slide_out_right=0x7f040005;
    }
    public static final class attr {
        public static final int label=0x7f010000;
        /**  The drawable to use for the labelimage of a FancyTextField 
         */
        public static final int labelimage=0x7f010001;
        /**  The text to display for the fieldtag of a FancyTextField 
         */
        public static final int fieldtag=0x7f010002;
        /**  Is this an editable text field or a password text field 
         */
        public static final int ispassword=0x7f010004;
        /**  Is this an editable email field 
         */
        public static final int isemail=0x7f010005;
        /**  The text hint to be displayed in the FancyTextField 
         */
        public static final int hinttext=0x7f010003;
    }
    public static final class bool {
        /**
         Whether it is a large or a small screen
     
         */
        public static final int dual_screen=0x7f050000;
        public static final int show_background_logo=0x7f050001;
        public static final int show_user_distributor=0x7f050002;
        /**
         If the help panel contains the forum, documentation and FAQ items
     
         */
        public static final int show_help_items=0x7f050003;
    }
    public static final class color {
        public static final int defaultTextColor=0x7f060000;
        public static final int borderGray=0x7f060001;
        public static final int row_in_progress=0x7f060002;
        public static final int error_text=0x7f060003;
        public static final int actionbar_blue_highlight=0x7f060004;
        public static final int actionbar_tab_background=0x7f060005;
        public static final int actionbar_tab_underline=0x7f060006;
        public static final int actionbar_tab_text=0x7f060007;
        public static final int actionbar_invite_bubble=0x7f060008;
        public static final int actionbar_background=0x7f060009;
        public static final int button_bar=0x7f06000a;
        public static final int button_bar_text=0x7f06000b;
        public static final int even_row=0x7f06000c;
        public static final int odd_row=0x7f06000d;
        public static final int settings_header_bg=0x7f06000e;
        public static final int settings_header_text=0x7f06000f;
        public static final int detail_fragment_even_row=0x7f060010;
        public static final int detail_fragment_odd_row=0x7f060011;
        public static final int comment_background=0x7f060012;
        public static final int comment_text=0x7f060013;
        public static final int invite_accept_start=0x7f060014;
        public static final int invite_accept_end=0x7f060015;
        public static final int invite_accept_text=0x7f060016;
        public static final int invite_decline_start=0x7f060017;
        public static final int invite_decline_end=0x7f060018;
        public static final int invite_decline_text=0x7f060019;
        public static final int button_background=0x7f06001a;
        public static final int button_text=0x7f06001b;
        public static final int button_disabled_text=0x7f06001c;
        public static final int dialog_background=0x7f06001d;
        public static final int dialog_text=0x7f06001e;
        public static final int dialog_edittext_disabled=0x7f06001f;
        public static final int button_texts=0x7f060020;
    }
    public static final class dimen {
        /**  The width of the account page logo 
         */
        public static final int account_logo_width=0x7f070002;
        /**  The height of the account page logo 
         */
        public static final int account_logo_height=0x7f070003;
        /**  The width of the account page icons 
         */
        public static final int account_icon_width=0x7f070004;
        /**  The height of the account page icons 
         */
        public static final int account_icon_height=0x7f070005;
        /**  The maximum width of the account page 
         */
        public static final int account_content_width=0x7f070006;
        /**  The height of the space between logo and content on the account page 
         */
        public static final int account_margin_top=0x7f070007;
        /**  The height of the space below content on the account page 
         */
        public static final int account_margin_bottom=0x7f070008;
        /**  The padding used on the login fragments 
         */
        public static final int login_padding=0x7f070009;
        /**  The spacing between icon and text on login pages 
         */
        public static final int login_icon_spacer=0x7f07000a;
        /**  The side padding used on the login screens 
         */
        public static final int login_side_padding=0x7f07000b;
        /**  The top padding used on the login screens 
         */
        public static final int login_top_padding=0x7f07000c;
        /**  The height of the normal action bar height 
         */
        public static final int actionbar_height=0x7f07000d;
        /**  The height of the normal action bar item 
         */
        public static final int actionbar_item_height=0x7f07000e;
        /**  The width of the normal action bar item 
         */
        public static final int actionbar_item_width=0x7f07000f;
        /**  The height of the action bar item with the active tab 
         */
        public static final int actionbar_item_active_height=0x7f070010;
        /**  The height of the action bar row items 
         */
        public static final int actionbar_row_height=0x7f070014;
        /**  The padding between the two action bar rows 
         */
        public static final int actionbar_row_padding=0x7f070015;
        /**  The width of the logo on the action bar 
         */
        public static final int actionbar_logo_width=0x7f070016;
        /**  The padding on the logo on the action bar 
         */
        public static final int actionbar_logo_padding=0x7f070017;
        /**  The margin around action bar tabs 
         */
        public static final int actionbar_tab_margin=0x7f070018;
        /**  The size of the menu icon on the action bar 
         */
        public static final int actionbar_menu_icon_size=0x7f070019;
        /**  The padding around the edges of the detail panels 
         */
        public static final int detail_panel_padding=0x7f070000;
        /**  The height of a row in the detail-panel 
         */
        public static final int detail_row_height=0x7f070001;
        /**  The height of the list items 
         */
        public static final int listitem_rowheight=0x7f070011;
        /**  The padding in listitems around item icons 
         */
        public static final int listitem_icon_padding=0x7f070012;
        /**  The size of the status sub-icon on list items 
         */
        public static final int listitem_subicon_size=0x7f070013;
    }
    public static final class drawable {
        public static final int actionbar_tab=0x7f020000;
        public static final int actionbar_tab_normal=0x7f020001;
        public static final int actionbar_tab_pressed=0x7f020002;
        public static final int arrow_more=0x7f020003;
        /**  A drawable containing simple clouds 
         */
        public static final int background_clouds=0x7f020004;
        public static final int background_default=0x7f020005;
        /**  A badge displayed on actionbar or tab items 
         */
        public static final int badge=0x7f020006;
        public static final int blueman=0x7f020007;
        /**  A drawable for transparent border box 
         */
        public static final int border=0x7f020008;
        /**  Default drawable for normal buttons 
         */
        public static final int btn_default=0x7f020009;
        public static final int button_green=0x7f02000a;
        public static final int button_red=0x7f02000b;
        public static final int clouds=0x7f02000c;
        public static final int dialog_border=0x7f02000d;
        public static final int divider_horizontal_dark=0x7f02000e;
        public static final int divider_vertical_dark=0x7f02000f;
        public static final int edit_text=0x7f020010;
        /**  A drawable containing an email 
         */
        public static final int email=0x7f020011;
        public static final int error=0x7f020012;
        public static final int evenrow_selector=0x7f020013;
        public static final int excelfile=0x7f020014;
        /**  A simple icon for showing in-conflict files 
         */
        public static final int file_conflict=0x7f020015;
        public static final int folder=0x7f020016;
        public static final int forgot_password=0x7f020017;
        public static final int greyman=0x7f020018;
        public static final int ic_clear_search_api_disabled_holo_light=0x7f020019;
        public static final int ic_clear_search_api_holo_light=0x7f02001a;
        /**  The clear search icon 
         */
        public static final int ic_clear_search_holo_light=0x7f02001b;
        public static final int ic_launcher=0x7f02001c;
        public static final int ic_menu_add=0x7f02001d;
        public static final int ic_menu_archive=0x7f02001e;
        public static final int ic_menu_camera=0x7f02001f;
        public static final int ic_menu_gallery=0x7f020020;
        public static final int ic_menu_save=0x7f020021;
        public static final int ic_menu_search=0x7f020022;
        public static final int ic_menu_upload=0x7f020023;
        public static final int ic_smartoffice=0x7f020024;
        public static final int icon=0x7f020025;
        public static final int imgbtn=0x7f020026;
        public static final int imgbtn_default=0x7f020027;
        public static final int imgbtn_disabled=0x7f020028;
        public static final int imgbtn_disabled_focused=0x7f020029;
        public static final int imgbtn_pressed=0x7f02002a;
        public static final int imgbtn_selected=0x7f02002b;
        public static final int imgbtn_transparent=0x7f02002c;
        public static final int information=0x7f02002d;
        public static final int item_background_holo_light=0x7f02002e;
        public static final int light_header=0x7f02002f;
        public static final int list_focused_holo=0x7f020030;
        public static final int list_longpressed_holo=0x7f020031;
        public static final int list_pressed_holo_light=0x7f020032;
        public static final int list_selector_background=0x7f020033;
        public static final int list_selector_background_disabled=0x7f020034;
        public static final int list_selector_background_focus=0x7f020035;
        public static final int list_selector_background_longpress=0x7f020036;
        public static final int list_selector_background_pressed=0x7f020037;
        public static final int list_selector_background_transition=0x7f020038;
        public static final int list_selector_background_transition_holo_light=0x7f020039;
        public static final int list_selector_disabled_holo_light=0x7f02003a;
        public static final int locally_available=0x7f02003b;
        public static final int logo=0x7f02003c;
        public static final int mobile_phone=0x7f02003d;
        public static final int oddrow_selector=0x7f02003e;
        public static final int offline_available=0x7f02003f;
        public static final int offline_pending=0x7f020040;
        public static final int padlock=0x7f020041;
        public static final int pdffile=0x7f020042;
        public static final int people=0x7f020043;
        public static final int person=0x7f020044;
        public static final int phone=0x7f020045;
        /**  A blue progressbar 
         */
        public static final int progressbar_blue=0x7f020046;
        public static final int progressbar_green=0x7f020047;
        /**  A generic drawable to represent a cloud provider/distributor 
         */
        public static final int provider=0x7f020048;
        /**  A drawable to indicate that a row is in progress/animation 
         */
        public static final int row_in_progress_selector=0x7f020049;
        /**  A drawable for sending a temporary password 
         */
        public static final int send_temporary_password=0x7f02004a;
        public static final int space_active=0x7f02004b;
        public static final int space_archive=0x7f02004c;
        public static final int space_invitation=0x7f02004d;
        public static final int tab_archive=0x7f02004e;
        public static final int tab_history=0x7f02004f;
        public static final int tab_invitation=0x7f020050;
        public static final int tab_settings=0x7f020051;
        public static final int tab_spaces=0x7f020052;
        /**  Drawable containing a temporary password 
         */
        public static final int temporary_password=0x7f020053;
        /**  A standard background for text fields 
         */
        public static final int textfield_default=0x7f020054;
        /**
         A standard background for text fields, used when the field is disabled
     
         */
        public static final int textfield_disabled=0x7f020055;
        public static final int textfield_disabled_selected=0x7f020056;
        /**
         A standard background for text fields, used for the enabled and selected state
     
         */
        public static final int textfield_selected=0x7f020057;
        public static final int textfile=0x7f020058;
        public static final int unknownfile=0x7f020059;
        public static final int user_list=0x7f02005a;
        public static final int wordfile=0x7f02005b;
    }
    public static final class id {
        public static final int position=0x7f080000;
        public static final int loader_archive_list=0x7f080001;
        public static final int loader_comments_list=0x7f080002;
        public static final int loader_spaces_list=0x7f080003;
        public static final int loader_spaces_details=0x7f080004;
        public static final int loader_files_details=0x7f080005;
        public static final int loader_invitations_list=0x7f080006;
        public static final int loader_invitations_details=0x7f080007;
        public static final int loader_versions_list=0x7f080008;
        public static final int loader_versions_details=0x7f080009;
        public static final int loader_users_list=0x7f08000a;
        public static final int loader_users_details=0x7f08000b;
        public static final int loader_address_list=0x7f08000c;
        public static final int search_input=0x7f08000d;
        public static final int search_clear=0x7f08000e;
        public static final int search_scope=0x7f08000f;
        public static final int files_search_all=0x7f080010;
        public static final int files_search_files=0x7f080011;
        public static final int files_search_folder=0x7f080012;
        public static final int spaces_search_spaces=0x7f080013;
        public static final int spaces_search_content=0x7f080014;
        public static final int menu_archive=0x7f080015;
        public static final int menu_invitations=0x7f080016;
        public static final int menu_spacelist=0x7f080017;
        public static final int menu_spaceUserList=0x7f080018;
        public static final int menu_versionlist=0x7f080019;
        public static final int container_account=0x7f08001a;
        public static final int background_logo=0x7f08001b;
        public static final int eula=0x7f08001c;
        public static final int button_decline=0x7f08001d;
        public static final int button_accept=0x7f08001e;
        public static final int label=0x7f08001f;
        public static final int user_selected=0x7f080020;
        public static final int item_icon=0x7f080021;
        public static final int item_name=0x7f080022;
        public static final int item_email=0x7f080023;
        public static final int archive_search=0x7f080024;
        public static final int txt_password=0x7f080025;
        public static final int Accept=0x7f080026;
        public static final int main_container=0x7f080027;
        public static final int temp_password_instructions=0x7f080028;
        public static final int username=0x7f080029;
        public static final int current_password_label=0x7f08002a;
        public static final int current_password=0x7f08002b;
        public static final int new_password=0x7f08002c;
        public static final int repeat_password=0x7f08002d;
        public static final int progress_spinner=0x7f08002e;
        public static final int button_container=0x7f08002f;
        public static final int change_password=0x7f080030;
        public static final int forgot_password=0x7f080031;
        public static final int td_icon=0x7f080032;
        public static final int author=0x7f080033;
        public static final int created=0x7f080034;
        public static final int message=0x7f080035;
        public static final int space_name=0x7f080036;
        public static final int invite_devices=0x7f080037;
        public static final int offline_available=0x7f080038;
        public static final int version_count_label=0x7f080039;
        public static final int version_count=0x7f08003a;
        public static final int server_label=0x7f08003b;
        public static final int server=0x7f08003c;
        public static final int create_space_status_spinner=0x7f08003d;
        public static final int btn_create=0x7f08003e;
        public static final int btn_cancel=0x7f08003f;
        public static final int date_picker=0x7f080040;
        public static final int set_date=0x7f080041;
        public static final int field_title=0x7f080042;
        public static final int field_input=0x7f080043;
        public static final int password_title=0x7f080044;
        public static final int password_input=0x7f080045;
        public static final int password_show=0x7f080046;
        public static final int txt_pin=0x7f080047;
        public static final int txt_pin_confirm=0x7f080048;
        public static final int Use_password=0x7f080049;
        public static final int bottom_bar=0x7f08004a;
        public static final int button_prev=0x7f08004b;
        public static final int button_next=0x7f08004c;
        public static final int currentkey=0x7f08004d;
        public static final int newkey=0x7f08004e;
        public static final int set_key=0x7f08004f;
        public static final int upgrade_key=0x7f080050;
        public static final int fancytextfield_labelimage=0x7f080051;
        public static final int fancytextfield_textfield=0x7f080052;
        public static final int path_container=0x7f080053;
        public static final int submit_button=0x7f080054;
        public static final int list_files=0x7f080055;
        public static final int files_selected=0x7f080056;
        public static final int files_icon=0x7f080057;
        public static final int files_name=0x7f080058;
        public static final int files_date=0x7f080059;
        public static final int files_size=0x7f08005a;
        public static final int file_path=0x7f08005b;
        public static final int file_name=0x7f08005c;
        public static final int file_size=0x7f08005d;
        public static final int last_modified=0x7f08005e;
        public static final int available_offline=0x7f08005f;
        public static final int current_version=0x7f080060;
        public static final int list_versions=0x7f080061;
        public static final int empty_versions=0x7f080062;
        public static final int item_status=0x7f080063;
        public static final int item_label=0x7f080064;
        public static final int item_description=0x7f080065;
        public static final int item_progress=0x7f080066;
        public static final int item_divider=0x7f080067;
        public static final int item_action=0x7f080068;
        public static final int unavailable_offline=0x7f080069;
        public static final int invitation_invitor=0x7f08006a;
        public static final int invitation_created=0x7f08006b;
        public static final int space_size=0x7f08006c;
        public static final int space_files=0x7f08006d;
        public static final int invitation_comment=0x7f08006e;
        public static final int invitation_search=0x7f08006f;
        public static final int user_rights=0x7f080070;
        public static final int lock_screen_message=0x7f080071;
        public static final int provider_message=0x7f080072;
        public static final int reg_message=0x7f080073;
        public static final int layout_root=0x7f080074;
        public static final int custom_actionbar=0x7f080075;
        public static final int detail_pane=0x7f080076;
        public static final int icon=0x7f080077;
        public static final int prov_provider_info=0x7f080078;
        public static final int prov_show_providers=0x7f080079;
        public static final int invitation_message=0x7f08007a;
        public static final int usePassword=0x7f08007b;
        public static final int invitation_password=0x7f08007c;
        public static final int list_addresses=0x7f08007d;
        public static final int empty_addresses=0x7f08007e;
        public static final int cancel=0x7f08007f;
        public static final int sendInvite=0x7f080080;
        public static final int loading_indicator=0x7f080081;
        public static final int nameOrEmail=0x7f080082;
        public static final int addUser=0x7f080083;
        public static final int next=0x7f080084;
        public static final int action_intervall=0x7f080085;
        public static final int lock_intervall=0x7f080086;
        public static final int action_code=0x7f080087;
        public static final int uploads_bar=0x7f080088;
        public static final int downloads_bar=0x7f080089;
        public static final int regserver_status_spinner=0x7f08008a;
        public static final int regserver_status=0x7f08008b;
        public static final int network_status=0x7f08008c;
        public static final int sync_mode=0x7f08008d;
        public static final int sync_status=0x7f08008e;
        public static final int app_version=0x7f08008f;
        public static final int kernel_version=0x7f080090;
        public static final int distributor=0x7f080091;
        public static final int cache_used_spinner=0x7f080092;
        public static final int cache_used=0x7f080093;
        public static final int clear_cache_spinner=0x7f080094;
        public static final int clear_cache_message=0x7f080095;
        public static final int delete_cache_cancel=0x7f080096;
        public static final int delete_cache=0x7f080097;
        public static final int action_logs=0x7f080098;
        public static final int user_name=0x7f080099;
        public static final int user_email=0x7f08009a;
        public static final int licencetype_container=0x7f08009b;
        public static final int user_licence=0x7f08009c;
        public static final int logout=0x7f08009d;
        public static final int settings_help_header=0x7f08009e;
        public static final int action_forum=0x7f08009f;
        public static final int action_tutorial=0x7f0800a0;
        public static final int action_faq=0x7f0800a1;
        public static final int topRow=0x7f0800a2;
        public static final int bottomRow=0x7f0800a3;
        public static final int tabContainer=0x7f0800a4;
        public static final int title=0x7f0800a5;
        public static final int space_owner=0x7f0800a6;
        public static final int space_status=0x7f0800a7;
        public static final int list_users=0x7f0800a8;
        public static final int empty_users=0x7f0800a9;
        public static final int createInvite=0x7f0800aa;
        public static final int path=0x7f0800ab;
        public static final int spaces_search=0x7f0800ac;
        public static final int badge=0x7f0800ad;
        public static final int textbutton_label=0x7f0800ae;
        public static final int progress_flipper=0x7f0800af;
        public static final int edit_label=0x7f0800b0;
        public static final int user_fullname=0x7f0800b1;
        public static final int user_phone=0x7f0800b2;
        public static final int user_mobile=0x7f0800b3;
        public static final int user_additional=0x7f0800b4;
        public static final int version_title=0x7f0800b5;
        public static final int version_author=0x7f0800b6;
        public static final int version_size=0x7f0800b7;
        public static final int version_created=0x7f0800b8;
        public static final int version_parent=0x7f0800b9;
        public static final int version_published_label=0x7f0800ba;
        public static final int version_published_url=0x7f0800bb;
        public static final int version_published_checkbox=0x7f0800bc;
        public static final int list_comments=0x7f0800bd;
        public static final int empty_comments=0x7f0800be;
        public static final int comment_message=0x7f0800bf;
        public static final int comment_notify=0x7f0800c0;
        public static final int button_submit=0x7f0800c1;
        public static final int open_in_other_app=0x7f0800c2;
        public static final int action_submit=0x7f0800c3;
        public static final int action_add=0x7f0800c4;
        public static final int action_add_directory=0x7f0800c5;
        public static final int action_add_file=0x7f0800c6;
        public static final int action_add_new_file=0x7f0800c7;
        public static final int create_space=0x7f0800c8;
        public static final int action_create=0x7f0800c9;
        public static final int action_create_space=0x7f0800ca;
        public static final int action_add_photo=0x7f0800cb;
    }
    public static final class layout {
        public static final int account_activity=0x7f030000;
        public static final int account_eula=0x7f030001;
        public static final int account_login=0x7f030002;
        public static final int activity_fragment=0x7f030003;
        public static final int address_listitem=0x7f030004;
        public static final int archive_fragment=0x7f030005;
        public static final int authenticatepassword_dialog=0x7f030006;
        public static final int change_password=0x7f030007;
        public static final int comments_listitem=0x7f030008;
        public static final int create_space_dialog=0x7f030009;
        /**
         A dialog to hold a DatePicker and choose a date
     
         */
        public static final int datepicker_dialog=0x7f03000a;
        public static final int dialog_inputfield=0x7f03000b;
        public static final int dialog_password=0x7f03000c;
        public static final int dialog_pin=0x7f03000d;
        public static final int dialog_send=0x7f03000e;
        /**
         Dialog for allowing users to enter a licence key
     
         */
        public static final int enter_licence_key=0x7f03000f;
        public static final int fancytextfield=0x7f030010;
        public static final int filebrowser_activity=0x7f030011;
        public static final int filebrowser_listitem=0x7f030012;
        public static final int files_details=0x7f030013;
        public static final int files_listitem=0x7f030014;
        public static final int folder_details=0x7f030015;
        public static final int invitations_details=0x7f030016;
        public static final int invitations_fragment=0x7f030017;
        public static final int invitations_listitem=0x7f030018;
        public static final int invite_user_listitem=0x7f030019;
        public static final int lock_screen=0x7f03001a;
        public static final int login_activation=0x7f03001b;
        public static final int login_progress=0x7f03001c;
        public static final int login_provider=0x7f03001d;
        public static final int login_register=0x7f03001e;
        public static final int login_set_password=0x7f03001f;
        public static final int login_user_profile=0x7f030020;
        public static final int login_web_login=0x7f030021;
        public static final int login_web_registration=0x7f030022;
        public static final int login_web_set_password=0x7f030023;
        public static final int main_activity=0x7f030024;
        public static final int menu_button=0x7f030025;
        public static final int menu_list_item=0x7f030026;
        public static final int progress_fragment=0x7f030027;
        public static final int provider_info_dialog=0x7f030028;
        public static final int rights_dropdown_item=0x7f030029;
        public static final int send_invite=0x7f03002a;
        public static final int send_invite_userselect=0x7f03002b;
        public static final int settings_fragment=0x7f03002c;
        public static final int simple_list_item=0x7f03002d;
        public static final int simpleactionbar=0x7f03002e;
        public static final int simpleactionbartab=0x7f03002f;
        public static final int spaces_details=0x7f030030;
        public static final int spaces_fragment=0x7f030031;
        public static final int tab_badge=0x7f030032;
        public static final int textbutton=0x7f030033;
        public static final int upload_fragment=0x7f030034;
        public static final int upload_listitem=0x7f030035;
        public static final int users_details=0x7f030036;
        public static final int users_edit=0x7f030037;
        public static final int users_listitem=0x7f030038;
        public static final int versions_details=0x7f030039;
        public static final int versions_listitem=0x7f03003a;
    }
    public static final class menu {
        public static final int eula_menu=0x7f0c0000;
        public static final int filebrowser_menu=0x7f0c0001;
        public static final int space_content_menu=0x7f0c0002;
        public static final int space_list_menu=0x7f0c0003;
        public static final int spaces_menu=0x7f0c0004;
    }
    public static final class plurals {
        public static final int settings_security_intervall_minutes=0x7f090000;
    }
    public static final class string {
        public static final int content_provider=0x7f0a0000;
        public static final int application_title=0x7f0a0001;
        public static final int application_secureoffice_title=0x7f0a0002;
        public static final int ok=0x7f0a0003;
        public static final int send=0x7f0a0004;
        public static final int cancel=0x7f0a0005;
        public static final int next=0x7f0a0006;
        public static final int prev=0x7f0a0007;
        public static final int accept=0x7f0a0008;
        public static final int decline=0x7f0a0009;
        public static final int search=0x7f0a000a;
        public static final int yes=0x7f0a000b;
        public static final int no=0x7f0a000c;
        public static final int online=0x7f0a000d;
        public static final int offline=0x7f0a000e;
        public static final int unknown=0x7f0a000f;
        public static final int back=0x7f0a0010;
        public static final int error=0x7f0a0011;
        public static final int all=0x7f0a0012;
        public static final int send_to=0x7f0a0013;
        public static final int share_url=0x7f0a0014;
        public static final int on=0x7f0a0015;
        public static final int off=0x7f0a0016;
        public static final int add=0x7f0a0017;
        public static final int submit=0x7f0a0018;
        public static final int root=0x7f0a0019;
        public static final int url_select_action=0x7f0a001a;
        public static final int url_open=0x7f0a001b;
        public static final int url_copy=0x7f0a001c;
        public static final int url_send=0x7f0a001d;
        public static final int account_initializing=0x7f0a001e;
        public static final int account_checking_login=0x7f0a001f;
        public static final int account_provider_code=0x7f0a0020;
        public static final int account_login_submit=0x7f0a0021;
        public static final int account_login_no_username=0x7f0a0022;
        public static final int account_authenticating=0x7f0a0023;
        public static final int account_activation_message=0x7f0a0024;
        public static final int account_activation_resend=0x7f0a0025;
        public static final int account_email_sent=0x7f0a0026;
        public static final int account_email_failed=0x7f0a0027;
        public static final int account_activation_back=0x7f0a0028;
        public static final int account_eula_decline=0x7f0a0029;
        public static final int account_eula_accept=0x7f0a002a;
        public static final int account_eula_accept_short=0x7f0a002b;
        public static final int account_eula_reopen=0x7f0a002c;
        public static final int account_eula_copyerror=0x7f0a002d;
        public static final int account_eula_noappfound=0x7f0a002e;
        public static final int account_success_message=0x7f0a002f;
        public static final int account_success_submit=0x7f0a0030;
        public static final int account_registration=0x7f0a0031;
        public static final int account_activating=0x7f0a0032;
        public static final int account_register_submit=0x7f0a0033;
        public static final int account_registering=0x7f0a0034;
        public static final int account_register_username_too_short=0x7f0a0035;
        public static final int account_register_password_too_short=0x7f0a0036;
        public static final int account_register_passwords_dont_match=0x7f0a0037;
        public static final int account_activation_mail_sent=0x7f0a0038;
        public static final int account_select_user=0x7f0a0039;
        public static final int archive_list_empty=0x7f0a003a;
        public static final int archive_list_loading=0x7f0a003b;
        public static final int archive_context_menu_restore=0x7f0a003c;
        public static final int archive_context_menu_delete=0x7f0a003d;
        public static final int changepwd_current_password=0x7f0a003e;
        public static final int changepwd_new_password=0x7f0a003f;
        public static final int changepwd_repeat_new=0x7f0a0040;
        public static final int changepwd_request_temp=0x7f0a0041;
        public static final int changepwd_forgot_password=0x7f0a0042;
        public static final int changepwd_change_password=0x7f0a0043;
        public static final int changepwd_temporary_password=0x7f0a0044;
        public static final int changepwd_temp_password_instructions=0x7f0a0045;
        public static final int changepwd_provide_username=0x7f0a0046;
        public static final int changepwd_password_changed=0x7f0a0047;
        public static final int changepwd_dont_match=0x7f0a0048;
        public static final int changepwd_too_short=0x7f0a0049;
        public static final int changepwd_email_sent=0x7f0a004a;
        public static final int changepwd_change_account_password=0x7f0a004b;
        public static final int changepwd_username=0x7f0a004c;
        public static final int changepwd_temp_password_instructions2=0x7f0a004d;
        public static final int licencekey_currentkey=0x7f0a004e;
        public static final int licencekey_newkey=0x7f0a004f;
        public static final int licencekey_setkey=0x7f0a0050;
        public static final int licencekey_upgrade=0x7f0a0051;
        public static final int licencekey_changesuccess=0x7f0a0052;
        public static final int licencekey_changefailed=0x7f0a0053;
        public static final int licencekey_unknown_error=0x7f0a0054;
        public static final int licencekey_timeout=0x7f0a0055;
        public static final int licencekey_bad_format=0x7f0a0056;
        public static final int licencekey_invalid_licence=0x7f0a0057;
        public static final int licencekey_licence_overused=0x7f0a0058;
        public static final int comments_list_empty=0x7f0a0059;
        public static final int comments_list_loading=0x7f0a005a;
        public static final int comments_create_error_unknown=0x7f0a005b;
        public static final int comments_create_error_timeout=0x7f0a005c;
        public static final int details_date=0x7f0a005d;
        public static final int details_created=0x7f0a005e;
        public static final int details_invitor=0x7f0a005f;
        public static final int details_owner=0x7f0a0060;
        public static final int details_status=0x7f0a0061;
        public static final int details_space=0x7f0a0062;
        public static final int details_space_mode=0x7f0a0063;
        public static final int details_parent=0x7f0a0064;
        public static final int details_path=0x7f0a0065;
        public static final int details_name=0x7f0a0066;
        public static final int details_author=0x7f0a0067;
        public static final int details_size=0x7f0a0068;
        public static final int details_email=0x7f0a0069;
        public static final int details_phone=0x7f0a006a;
        public static final int details_mobile=0x7f0a006b;
        public static final int details_file_count=0x7f0a006c;
        public static final int details_last_modified=0x7f0a006d;
        public static final int details_available_offline=0x7f0a006e;
        public static final int details_current_version=0x7f0a006f;
        public static final int details_other_information=0x7f0a0070;
        public static final int details_published=0x7f0a0071;
        public static final int details_published_url=0x7f0a0072;
        public static final int offlineAvailable_applyToSubfolders=0x7f0a0073;
        public static final int offlineAvailable_makeAvailable=0x7f0a0074;
        public static final int offlineAvailable_makeUnavailable=0x7f0a0075;
        public static final int offlineAvailable_function_unavailable=0x7f0a0076;
        public static final int offlineAvailable_licence_needed=0x7f0a0077;
        public static final int offlineAvailable_confirm_folder_download=0x7f0a0078;
        public static final int offlineAvailable_hideWarning=0x7f0a0079;
        public static final int offlineAvailable_confirm_space_download=0x7f0a007a;
        public static final int offlineAvailable_making_space_available=0x7f0a007b;
        public static final int offlineAvailable_making_space_unavailable=0x7f0a007c;
        public static final int dialog_information=0x7f0a007d;
        public static final int dialog_warning=0x7f0a007e;
        public static final int dialog_error=0x7f0a007f;
        public static final int dialog_question=0x7f0a0080;
        public static final int dialog_create_folder_title=0x7f0a0081;
        public static final int dialog_create_folder_hint=0x7f0a0082;
        public static final int dialog_rename_title=0x7f0a0083;
        public static final int dialog_rename_hint=0x7f0a0084;
        public static final int dialog_password_title=0x7f0a0085;
        public static final int dialog_password_show=0x7f0a0086;
        public static final int logout_dialog_title=0x7f0a0087;
        public static final int logout_dialog_message=0x7f0a0088;
        public static final int logout_in_progress=0x7f0a0089;
        public static final int create_space_dialog_title=0x7f0a008a;
        public static final int create_space_enter_name=0x7f0a008b;
        public static final int create_space_name_exists=0x7f0a008c;
        public static final int create_space_invite_devices=0x7f0a008d;
        public static final int create_space_offline_available=0x7f0a008e;
        public static final int create_space_create=0x7f0a008f;
        public static final int create_space_cancel=0x7f0a0090;
        public static final int create_space_version_count=0x7f0a0091;
        public static final int create_space_server=0x7f0a0092;
        public static final int create_space_loading_servers=0x7f0a0093;
        public static final int invite_select_users=0x7f0a0094;
        public static final int invite_invite_users=0x7f0a0095;
        public static final int invite_add_user=0x7f0a0096;
        public static final int invite_add_user_prompt=0x7f0a0097;
        public static final int invite_adding_user=0x7f0a0098;
        public static final int invite_add=0x7f0a0099;
        public static final int invite_back=0x7f0a009a;
        public static final int invite_continue=0x7f0a009b;
        public static final int invite_message=0x7f0a009c;
        public static final int invite_default_message=0x7f0a009d;
        public static final int invite_use_password=0x7f0a009e;
        public static final int invite_enter_password=0x7f0a009f;
        public static final int invite_set_rights=0x7f0a00a0;
        public static final int invite_user_rights=0x7f0a00a1;
        public static final int invite_send_invitation=0x7f0a00a2;
        public static final int invite_sent=0x7f0a00a3;
        public static final int invite_user_not_found=0x7f0a00a4;
        public static final int invite_will_invite_user=0x7f0a00a5;
        public static final int invite_rename_space=0x7f0a00a6;
        public static final int files_details_header=0x7f0a00a7;
        public static final int files_folder_details_header=0x7f0a00a8;
        public static final int files_details_versions_header=0x7f0a00a9;
        public static final int files_create_folder_error_unknown=0x7f0a00aa;
        public static final int files_create_folder_error_timeout=0x7f0a00ab;
        public static final int files_delete_error_unknown=0x7f0a00ac;
        public static final int files_delete_error_timeout=0x7f0a00ad;
        public static final int files_opening=0x7f0a00ae;
        public static final int files_open_error_unsupported=0x7f0a00af;
        public static final int files_open_error_unknown=0x7f0a00b0;
        public static final int files_open_error_timeout=0x7f0a00b1;
        public static final int files_renaming=0x7f0a00b2;
        public static final int files_readonly=0x7f0a00b3;
        public static final int files_rename_error_unknown=0x7f0a00b4;
        public static final int files_rename_error_timeout=0x7f0a00b5;
        public static final int files_upload_error_unknown=0x7f0a00b6;
        public static final int files_upload_error_timeout=0x7f0a00b7;
        public static final int files_search_all=0x7f0a00b8;
        public static final int files_search_files=0x7f0a00b9;
        public static final int files_search_folder=0x7f0a00ba;
        public static final int files_export_to=0x7f0a00bb;
        public static final int files_invalid_name=0x7f0a00bc;
        public static final int files_name_conflict=0x7f0a00bd;
        public static final int files_version_conflict=0x7f0a00be;
        public static final int files_version_unpublish=0x7f0a00bf;
        public static final int files_version_unpublished=0x7f0a00c0;
        public static final int files_version_publish=0x7f0a00c1;
        public static final int files_version_published=0x7f0a00c2;
        public static final int files_version_published_to=0x7f0a00c3;
        public static final int files_copy_url=0x7f0a00c4;
        public static final int files_url_copied=0x7f0a00c5;
        public static final int openfile_secureoffice_unsupported=0x7f0a00c6;
        public static final int openfile_open_unsecure=0x7f0a00c7;
        public static final int invitations_details_header=0x7f0a00c8;
        public static final int invitations_details_comments_header=0x7f0a00c9;
        public static final int invitations_status_default=0x7f0a00ca;
        public static final int invitations_status_new=0x7f0a00cb;
        public static final int invitations_status_suffix_password=0x7f0a00cc;
        public static final int invitations_context_menu_title=0x7f0a00cd;
        public static final int invitations_context_menu_accept=0x7f0a00ce;
        public static final int invitations_context_menu_decline=0x7f0a00cf;
        public static final int invitations_list_empty=0x7f0a00d0;
        public static final int invitations_list_loading=0x7f0a00d1;
        public static final int invitations_bad_password=0x7f0a00d2;
        public static final int invitations_accept_error=0x7f0a00d3;
        public static final int invitations_decline_error=0x7f0a00d4;
        public static final int invitations_details_options_header=0x7f0a00d5;
        public static final int invitations_details_offline_available=0x7f0a00d6;
        public static final int invitations_space_exists=0x7f0a00d7;
        public static final int settings_security_header=0x7f0a00d8;
        public static final int settings_security_intervall=0x7f0a00d9;
        public static final int settings_security_intervall_never=0x7f0a00da;
        public static final int settings_security_intervall_immediately=0x7f0a00db;
        public static final int settings_security_change_code=0x7f0a00dc;
        public static final int settings_security_choose_method=0x7f0a00dd;
        public static final int settings_security_pins_dont_match=0x7f0a00de;
        public static final int settings_security_accept=0x7f0a00df;
        public static final int settings_security_create_pin=0x7f0a00e0;
        public static final int settings_security_use_password=0x7f0a00e1;
        public static final int settings_security_enter_code=0x7f0a00e2;
        public static final int settings_security_confirm_code=0x7f0a00e3;
        public static final int settings_security_enter_password=0x7f0a00e4;
        public static final int settings_security_wrong_pin=0x7f0a00e5;
        public static final int settings_security_wrong_password=0x7f0a00e6;
        public static final int settings_security_authenticate_problem=0x7f0a00e7;
        public static final int settings_security_app_closing=0x7f0a00e8;
        public static final int settings_security_password_changed=0x7f0a00e9;
        public static final int settings_brarevex_header=0x7f0a00ea;
        public static final int settings_app_version=0x7f0a00eb;
        public static final int settings_kernel_version=0x7f0a00ec;
        public static final int settings_storage_used=0x7f0a00ed;
        public static final int settings_brarevex_logs=0x7f0a00ee;
        public static final int settings_registration_header=0x7f0a00ef;
        public static final int settings_user=0x7f0a00f0;
        public static final int settings_email=0x7f0a00f1;
        public static final int settings_help_header=0x7f0a00f2;
        public static final int settings_help_forum=0x7f0a00f3;
        public static final int settings_help_tutorial=0x7f0a00f4;
        public static final int settings_help_faq=0x7f0a00f5;
        public static final int settings_not_available=0x7f0a00f6;
        public static final int settings_statistics_header=0x7f0a00f7;
        public static final int settings_uploads=0x7f0a00f8;
        public static final int settings_downloads=0x7f0a00f9;
        public static final int settings_regserver=0x7f0a00fa;
        public static final int settings_network_status=0x7f0a00fb;
        public static final int settings_sync_mode=0x7f0a00fc;
        public static final int settings_sync_status=0x7f0a00fd;
        public static final int settings_distributor=0x7f0a00fe;
        public static final int settings_cache_used=0x7f0a00ff;
        public static final int settings_clear_cache=0x7f0a0100;
        public static final int settings_clearing_cache=0x7f0a0101;
        public static final int settings_licence_type=0x7f0a0102;
        public static final int settings_licence_type_free=0x7f0a0103;
        public static final int settings_licence_type_personal=0x7f0a0104;
        public static final int settings_licence_type_professional=0x7f0a0105;
        public static final int settings_licence_type_enterprise=0x7f0a0106;
        public static final int settings_licence_type_secureoffice=0x7f0a0107;
        public static final int settings_logout=0x7f0a0108;
        public static final int spaces_details_header=0x7f0a0109;
        public static final int spaces_details_users_header=0x7f0a010a;
        public static final int spaces_details_options_header=0x7f0a010b;
        public static final int spaces_list_empty=0x7f0a010c;
        public static final int spaces_list_loading=0x7f0a010d;
        public static final int spaces_notification_email_subject=0x7f0a010e;
        public static final int spaces_context_menu_archive=0x7f0a010f;
        public static final int spaces_context_menu_delete=0x7f0a0110;
        public static final int spaces_context_menu_rename=0x7f0a0111;
        public static final int spaces_context_menu_delte=0x7f0a0112;
        public static final int spaces_context_menu_export=0x7f0a0113;
        public static final int spaces_context_menu_share=0x7f0a0114;
        public static final int spaces_context_menu_offline_available_on=0x7f0a0115;
        public static final int spaces_context_menu_offline_available_off=0x7f0a0116;
        public static final int spaces_context_menu_invite_devices=0x7f0a0117;
        public static final int spaces_search_spaces=0x7f0a0118;
        public static final int spaces_search_content=0x7f0a0119;
        public static final int spaces_status_ok=0x7f0a011a;
        public static final int spaces_status_archived=0x7f0a011b;
        public static final int spaces_status_deleted_on_server=0x7f0a011c;
        public static final int spaces_status_joining=0x7f0a011d;
        public static final int spaces_status_deleted=0x7f0a011e;
        public static final int spaces_status_recovering=0x7f0a011f;
        public static final int spaces_status_downloading_files=0x7f0a0120;
        public static final int spaces_status_readonly=0x7f0a0121;
        public static final int spaces_status_bad_space_key=0x7f0a0122;
        public static final int spaces_status_bad_login=0x7f0a0123;
        public static final int spaces_status_upgrade_required=0x7f0a0124;
        public static final int spaces_status_data_volume_full=0x7f0a0125;
        public static final int spaces_status_no_disk_space=0x7f0a0126;
        public static final int spaces_status_synchronization_off=0x7f0a0127;
        public static final int spaces_status_path_not_found=0x7f0a0128;
        public static final int spaces_status_offline=0x7f0a0129;
        public static final int spaces_add_file=0x7f0a012a;
        public static final int spaces_add_new_file=0x7f0a012b;
        public static final int spaces_add_folder=0x7f0a012c;
        public static final int spaces_add_photo=0x7f0a012d;
        public static final int spaces_rights_read=0x7f0a012e;
        public static final int spaces_rights_read_anon=0x7f0a012f;
        public static final int spaces_rights_write=0x7f0a0130;
        public static final int spaces_rights_superuser=0x7f0a0131;
        public static final int spaces_rights_administrator=0x7f0a0132;
        public static final int spaces_rights_masteruser=0x7f0a0133;
        public static final int spaces_create_new=0x7f0a0134;
        public static final int space_create_error_timeout=0x7f0a0135;
        public static final int space_create_error_unknown=0x7f0a0136;
        public static final int space_user_remove=0x7f0a0137;
        public static final int space_user_remove_failed=0x7f0a0138;
        public static final int space_user_remove_confirm=0x7f0a0139;
        public static final int space_user_remove_btn=0x7f0a013a;
        public static final int space_user_change_rights=0x7f0a013b;
        public static final int space_user_change_rights_failed=0x7f0a013c;
        public static final int space_user_save_rights=0x7f0a013d;
        public static final int space_user_reinvite=0x7f0a013e;
        public static final int space_user_reinvite_failed=0x7f0a013f;
        public static final int space_user_reinvite_sent=0x7f0a0140;
        public static final int space_archive_error=0x7f0a0141;
        public static final int activity_noactivity=0x7f0a0142;
        public static final int activity_loading=0x7f0a0143;
        public static final int activity_loading_changes_since=0x7f0a0144;
        public static final int activity_changes_since=0x7f0a0145;
        public static final int activity_changes_since_in_path=0x7f0a0146;
        public static final int activity_show_as_list=0x7f0a0147;
        public static final int activity_show_as_tree=0x7f0a0148;
        public static final int activity_show_changes_since=0x7f0a0149;
        public static final int activity_list_changes=0x7f0a014a;
        public static final int activity_mark_all_read=0x7f0a014b;
        public static final int status_user_not_found=0x7f0a014c;
        public static final int status_general_error=0x7f0a014d;
        public static final int status_not_online=0x7f0a014e;
        public static final int status_not_registered=0x7f0a014f;
        public static final int status_already_registered=0x7f0a0150;
        public static final int status_not_activated=0x7f0a0151;
        public static final int status_user_already_exist=0x7f0a0152;
        public static final int status_bad_password=0x7f0a0153;
        public static final int status_invalid_password=0x7f0a0154;
        public static final int status_version_expired=0x7f0a0155;
        public static final int status_transfer_in_progress=0x7f0a0156;
        public static final int status_file_in_conflict=0x7f0a0157;
        public static final int status_user_disabled=0x7f0a0158;
        public static final int status_device_deactivated=0x7f0a0159;
        public static final int status_user_deactivated=0x7f0a015a;
        public static final int status_device_wiped=0x7f0a015b;
        public static final int status_user_wiped=0x7f0a015c;
        public static final int status_too_many_emails=0x7f0a015d;
        public static final int status_ticket_not_found=0x7f0a015e;
        public static final int status_bad_format=0x7f0a015f;
        public static final int status_ticket_overused=0x7f0a0160;
        public static final int status_blacklisted=0x7f0a0161;
        public static final int status_multiple_users=0x7f0a0162;
        public static final int status_network_error=0x7f0a0163;
        public static final int tab_spaces=0x7f0a0164;
        public static final int tab_invitations=0x7f0a0165;
        public static final int tab_archive=0x7f0a0166;
        public static final int tab_settings=0x7f0a0167;
        public static final int tab_activity=0x7f0a0168;
        public static final int upload_list_empty=0x7f0a0169;
        public static final int upload_status_waiting=0x7f0a016a;
        public static final int upload_status_uploading=0x7f0a016b;
        public static final int upload_status_finished=0x7f0a016c;
        public static final int upload_status_failed=0x7f0a016d;
        public static final int upload_login_required=0x7f0a016e;
        public static final int users_details_header=0x7f0a016f;
        public static final int users_details_submit_failed=0x7f0a0170;
        public static final int users_details_submit_success=0x7f0a0171;
        public static final int users_list_empty=0x7f0a0172;
        public static final int users_list_loading=0x7f0a0173;
        public static final int versions_details_header=0x7f0a0174;
        public static final int versions_details_item_header=0x7f0a0175;
        public static final int versions_details_comments_header=0x7f0a0176;
        public static final int versions_details_message_header=0x7f0a0177;
        public static final int versions_details_message_notify=0x7f0a0178;
        public static final int versions_details_message_submit=0x7f0a0179;
        public static final int versions_list_empty=0x7f0a017a;
        public static final int versions_list_loading=0x7f0a017b;
        public static final int versions_item_default=0x7f0a017c;
        public static final int versions_item_prefix_current=0x7f0a017d;
        public static final int versions_item_suffix_parent=0x7f0a017e;
        public static final int versions_upload_error_unknown=0x7f0a017f;
        public static final int versions_upload_error_timeout=0x7f0a0180;
        public static final int versions_resolve_conflict_error=0x7f0a0181;
        public static final int versions_resolve_conflict_timeout=0x7f0a0182;
        public static final int versions_set_current=0x7f0a0183;
        public static final int versions_conflict=0x7f0a0184;
        public static final int versions_publish_timeout=0x7f0a0185;
        public static final int versions_publish_error=0x7f0a0186;
        public static final int versions_unpublish_timeout=0x7f0a0187;
        public static final int versions_unpublish_error=0x7f0a0188;
        public static final int so_trial=0x7f0a0189;
        public static final int so_trial_expiry_message=0x7f0a018a;
        public static final int so_trial_upgrade_required_long=0x7f0a018b;
        public static final int so_trial_upgrade_required_short=0x7f0a018c;
        public static final int so_trial_upgrade_license=0x7f0a018d;
        public static final int secureoffice_cant_save=0x7f0a018e;
        public static final int secureoffice_cant_save_in_root=0x7f0a018f;
        public static final int secureoffice_ok=0x7f0a0190;
        public static final int prov_continue_login=0x7f0a0191;
        public static final int prov_continue_register=0x7f0a0192;
        public static final int prov_show_provider_info=0x7f0a0193;
        public static final int prov_show_providers=0x7f0a0194;
        public static final int prov_provider_info=0x7f0a0195;
        public static final int reg_user_name=0x7f0a0196;
        public static final int reg_email=0x7f0a0197;
        public static final int reg_password=0x7f0a0198;
        public static final int reg_confirm_password=0x7f0a0199;
        public static final int reg_register=0x7f0a019a;
        public static final int reg_switch=0x7f0a019b;
        public static final int reg_retry=0x7f0a019c;
        public static final int reg_login=0x7f0a019d;
        public static final int web_reg_switch=0x7f0a019e;
        public static final int web_reg_retry=0x7f0a019f;
        public static final int web_reg_login=0x7f0a01a0;
        public static final int login_user_name=0x7f0a01a1;
        public static final int login_password=0x7f0a01a2;
        public static final int login_login=0x7f0a01a3;
        public static final int login_switch=0x7f0a01a4;
        public static final int login_retry=0x7f0a01a5;
        public static final int login_register=0x7f0a01a6;
        public static final int login_back=0x7f0a01a7;
        public static final int login_set_new_pwd=0x7f0a01a8;
        public static final int web_login_switch=0x7f0a01a9;
        public static final int web_login_retry=0x7f0a01aa;
        public static final int web_login_back=0x7f0a01ab;
        public static final int web_login_register=0x7f0a01ac;
        public static final int act_check=0x7f0a01ad;
        public static final int act_login=0x7f0a01ae;
        public static final int act_resend_act_email=0x7f0a01af;
        public static final int set_pwd_user_name=0x7f0a01b0;
        public static final int set_pwd_temp_pwd=0x7f0a01b1;
        public static final int set_pwd_new_password=0x7f0a01b2;
        public static final int set_pwd_repeat_password=0x7f0a01b3;
        public static final int set_pwd_resend_temp=0x7f0a01b4;
        public static final int set_pwd_set_and_login=0x7f0a01b5;
        public static final int set_pwd_switch=0x7f0a01b6;
        public static final int set_pwd_login=0x7f0a01b7;
        public static final int set_pwd_register=0x7f0a01b8;
        public static final int web_set_pwd_switch=0x7f0a01b9;
        public static final int web_set_pwd_login=0x7f0a01ba;
        public static final int web_set_pwd_register=0x7f0a01bb;
        public static final int prof_name=0x7f0a01bc;
        public static final int prof_email=0x7f0a01bd;
        public static final int prof_telephone=0x7f0a01be;
        public static final int prof_mobile=0x7f0a01bf;
        public static final int prof_continue=0x7f0a01c0;
        public static final int kapi_empty_string=0x7f0a01c1;
        public static final int kapi_connecting_to_reg_server=0x7f0a01c2;
        public static final int kapi_not_authorized_by_reg_servers=0x7f0a01c3;
        public static final int kapi_access_denied_by_reg_servers=0x7f0a01c4;
        public static final int kapi_cannot_decrypt_decomp_file=0x7f0a01c5;
        public static final int kapi_download_canceled=0x7f0a01c6;
        public static final int kapi_resource_not_on_server=0x7f0a01c7;
        public static final int kapi_unable_to_verify_transfer=0x7f0a01c8;
        public static final int kapi_failed_to_read_reg_info=0x7f0a01c9;
        public static final int kapi_failed_to_decrypt_reg_info=0x7f0a01ca;
        public static final int kapi_device_removed_on_server=0x7f0a01cb;
        public static final int kapi_user_removed_on_server=0x7f0a01cc;
        public static final int kapi_auth_expired_login_again=0x7f0a01cd;
        public static final int kapi_password_incorrect_or_changed=0x7f0a01ce;
        public static final int kapi_ext_login_not_available=0x7f0a01cf;
        public static final int kapi_requesting_activation_email=0x7f0a01d0;
        public static final int kapi_activation_email_sent=0x7f0a01d1;
        public static final int kapi_activation_email_sent_to=0x7f0a01d2;
        public static final int kapi_saving_profile_info=0x7f0a01d3;
        public static final int kapi_info_activation_email_sent=0x7f0a01d4;
        public static final int kapi_info_activation_email_sent_to=0x7f0a01d5;
        public static final int kapi_user_name_required=0x7f0a01d6;
        public static final int kapi_email_required=0x7f0a01d7;
        public static final int kapi_invalid_email=0x7f0a01d8;
        public static final int kapi_checking_activation_status=0x7f0a01d9;
        public static final int kapi_installation_not_activated=0x7f0a01da;
        public static final int kapi_installation_successfully_act=0x7f0a01db;
        public static final int kapi_enter_user_profile=0x7f0a01dc;
        public static final int kapi_reg_server_connection_failed=0x7f0a01dd;
        public static final int kapi_select_user=0x7f0a01de;
        public static final int kapi_enter_user_name=0x7f0a01df;
        public static final int kapi_brarevex_eula=0x7f0a01e0;
        public static final int kapi_brarevex_provider=0x7f0a01e1;
        public static final int kapi_brarevex_login=0x7f0a01e2;
        public static final int kapi_brarevex_registration=0x7f0a01e3;
        public static final int kapi_account_activation=0x7f0a01e4;
        public static final int kapi_login_and_set_password=0x7f0a01e5;
        public static final int kapi_user_profile=0x7f0a01e6;
        public static final int kapi_back_login=0x7f0a01e7;
        public static final int kapi_back_registration=0x7f0a01e8;
        public static final int kapi_user_name_not_entered=0x7f0a01e9;
        public static final int kapi_user_name_not_selected=0x7f0a01ea;
        public static final int kapi_user_name_too_short=0x7f0a01eb;
        public static final int kapi_sending_temp_pwd_request=0x7f0a01ec;
        public static final int kapi_temp_pwd_has_been_sent=0x7f0a01ed;
        public static final int kapi_select_registered_user=0x7f0a01ee;
        public static final int kapi_user_is_unknown=0x7f0a01ef;
        public static final int kapi_checking_authentication=0x7f0a01f0;
        public static final int kapi_authentication_successful=0x7f0a01f1;
        public static final int kapi_provider_code_not_entered=0x7f0a01f2;
        public static final int kapi_login_in_progress=0x7f0a01f3;
        public static final int kapi_login_successful=0x7f0a01f4;
        public static final int kapi_incorrect_temp_password=0x7f0a01f5;
        public static final int kapi_password_incorrect=0x7f0a01f6;
        public static final int kapi_registration_in_progress=0x7f0a01f7;
        public static final int kapi_login_as_user=0x7f0a01f8;
        public static final int kapi_already_registered_as_user=0x7f0a01f9;
        public static final int kapi_incorrect_state_for_prelogin=0x7f0a01fa;
        public static final int kapi_failed_to_obtain_reg_server_url=0x7f0a01fb;
        public static final int kapi_not_auth_to_access_reg_server=0x7f0a01fc;
        public static final int kapi_registration_not_permitted=0x7f0a01fd;
        public static final int kapi_local_user_already_exists=0x7f0a01fe;
        public static final int kapi_failed_to_get_reg_url_of_user=0x7f0a01ff;
        public static final int kapi_this_device_not_registered=0x7f0a0200;
        public static final int kapi_unable_to_save_reg_info=0x7f0a0201;
        public static final int kapi_unable_to_add_reg_info_to_db=0x7f0a0202;
        public static final int kapi_unable_to_size_license_info=0x7f0a0203;
        public static final int kapi_bad_char_in_user_name=0x7f0a0204;
        public static final int kapi_space_in_user_name=0x7f0a0205;
        public static final int kapi_user_name_only_us_ascii=0x7f0a0206;
        public static final int kapi_control_char_in_user_name=0x7f0a0207;
        public static final int kapi_unprintable_char_in_user_name=0x7f0a0208;
        public static final int kapi_reserved_char_in_user_name=0x7f0a0209;
        public static final int kapi_unable_to_remove_registration=0x7f0a020a;
        public static final int kapi_invalid_reply_from_reg_server=0x7f0a020b;
        public static final int kapi_internal_reg_server_error=0x7f0a020c;
        public static final int kapi_user_not_logged_in=0x7f0a020d;
        public static final int kapi_device_not_registered=0x7f0a020e;
        public static final int kapi_a_user_already_exists=0x7f0a020f;
        public static final int kapi_user_already_exists=0x7f0a0210;
        public static final int kapi_unknown_user=0x7f0a0211;
        public static final int kapi_invalid_act_code=0x7f0a0212;
        public static final int kapi_incorrect_license_key=0x7f0a0213;
        public static final int kapi_reg_ticket_overused=0x7f0a0214;
        public static final int kapi_device_exists=0x7f0a0215;
        public static final int kapi_reg_email_already_exists=0x7f0a0216;
        public static final int kapi_reg_cancelled=0x7f0a0217;
        public static final int kapi_device_not_found=0x7f0a0218;
        public static final int kapi_no_active_device=0x7f0a0219;
        public static final int kapi_reg_tdns_userwrongserver=0x7f0a021a;
        public static final int kapi_reg_tdns_userwrongserver_arg=0x7f0a021b;
        public static final int kapi_reg_wrong_client=0x7f0a021c;
        public static final int kapi_reg_user_deactivated=0x7f0a021d;
        public static final int kapi_reg_device_deactivated=0x7f0a021e;
        public static final int kapi_reg_wipeout_user=0x7f0a021f;
        public static final int kapi_reg_bad_parameter=0x7f0a0220;
        public static final int kapi_reg_dist_not_allowed=0x7f0a0221;
        public static final int kapi_reg_wipeout_device=0x7f0a0222;
        public static final int kapi_your_version_expired=0x7f0a0223;
        public static final int kapi_reg_unknown_status=0x7f0a0224;
        public static final int kapi_reg_password_must_be_chang=0x7f0a0225;
        public static final int kapi_reg_locked_not_confirmed=0x7f0a0226;
        public static final int kapi_reg_locked_failed_login_at=0x7f0a0227;
        public static final int kapi_reg_locked=0x7f0a0228;
        public static final int kapi_account_not_active=0x7f0a0229;
        public static final int kapi_general_failure=0x7f0a022a;
        public static final int kapi_import_key_failed=0x7f0a022b;
        public static final int kapi_encryption_failed=0x7f0a022c;
        public static final int kapi_decryption_failed=0x7f0a022d;
        public static final int kapi_reg_public_key_missing=0x7f0a022e;
        public static final int kapi_failed_to_connect=0x7f0a022f;
        public static final int kapi_invalid_url=0x7f0a0230;
        public static final int kapi_my_device_deleted=0x7f0a0231;
        public static final int kapi_product_not_found=0x7f0a0232;
        public static final int kapi_select_user_with_email=0x7f0a0233;
        public static final int kapi_select_user_with_some_email=0x7f0a0234;
        public static final int kapi_unhandled_multiple_users=0x7f0a0235;
        public static final int kapi_host_authorization_failed=0x7f0a0236;
        public static final int kapi_reg_no_media=0x7f0a0237;
        public static final int kapi_function_not_supported=0x7f0a0238;
        public static final int kapi_reg_permission_denied=0x7f0a0239;
        public static final int kapi_bad_phase=0x7f0a023a;
        public static final int kapi_internal_error=0x7f0a023b;
        public static final int kapi_no_authentication_code=0x7f0a023c;
        public static final int kapi_no_public_key=0x7f0a023d;
        public static final int kapi_reg_server_not_found=0x7f0a023e;
        public static final int kapi_reg_ver_auth_failed=0x7f0a023f;
        public static final int kapi_reg_repo_not_enabled=0x7f0a0240;
        public static final int kapi_reg_bad_public_id=0x7f0a0241;
        public static final int kapi_reg_dist_code_not_found=0x7f0a0242;
        public static final int kapi_reg_unknown_dist=0x7f0a0243;
        public static final int kapi_reg_bad_user_name=0x7f0a0244;
        public static final int kapi_reg_user_deleted=0x7f0a0245;
        public static final int kapi_host_insufficient_privileges=0x7f0a0246;
        public static final int kapi_unknown_error_occurred=0x7f0a0247;
        public static final int kapi_reg_server_not_specified=0x7f0a0248;
        public static final int kapi_unknown_reg_server=0x7f0a0249;
        public static final int kapi_password_not_entered=0x7f0a024a;
        public static final int kapi_password_to_short=0x7f0a024b;
        public static final int kapi_password_not_verified=0x7f0a024c;
        public static final int kapi_password_confirm_failed=0x7f0a024d;
        public static final int kapi_temp_pwd_not_entered=0x7f0a024e;
        public static final int kapi_temp_pwd_is_incorrect=0x7f0a024f;
        public static final int kapi_back_provider=0x7f0a0250;
    }
    public static final class style {
        public static final int details_title=0x7f0b0001;
        public static final int details_label=0x7f0b0002;
        public static final int details_value=0x7f0b0003;
        public static final int spacer=0x7f0b0000;
        public static final int files_label=0x7f0b0004;
        public static final int files_description=0x7f0b0005;
        public static final int invitations_description=0x7f0b0006;
        public static final int invitations_comment=0x7f0b0007;
        public static final int invitations_button=0x7f0b0008;
        public static final int settings_header=0x7f0b0009;
        public static final int settings_label=0x7f0b000a;
        public static final int settings_value=0x7f0b000b;
        public static final int versions_label=0x7f0b000c;
        public static final int versions_description=0x7f0b000d;
        public static final int versions_checkbox=0x7f0b000e;
        public static final int users_label=0x7f0b000f;
        public static final int users_description=0x7f0b0010;
        public static final int ButtonBar=0x7f0b0011;
        public static final int normal_button=0x7f0b0012;
        public static final int dialog_labelimage=0x7f0b0013;
        public static final int dialog_imagebutton=0x7f0b0014;
        public static final int dialog_layout=0x7f0b0015;
        public static final int dialog_panel=0x7f0b0016;
        public static final int dialog_textfield_wrapper=0x7f0b0017;
        public static final int dialog_textfield=0x7f0b0018;
        public static final int listimagebutton_default=0x7f0b0019;
        public static final int versions_button=0x7f0b001a;
        public static final int Theme_Dialog_Alert=0x7f0b001b;
        public static final int Theme_Dialog_Light=0x7f0b001c;
        public static final int CustomDialog=0x7f0b001d;
    }
    public static final class styleable {
        /** Attributes that can be used with a TextButton.
           @see #TextButton_label
         */
        public static final int[] TextButton = {
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the <code>{@link com.lorrator.smartsync.R.attr#label}</code>
          attribute's value can be found in the <code>TextButton</code> array.

          @attr name com.lorrator.smartsync:label
        */
        public static final int TextButton_label = 0;
        /** Attributes that can be used with a FancyTextField.
           @see #FancyTextField_fieldtag
           @see #FancyTextField_hinttext
           @see #FancyTextField_isemail
           @see #FancyTextField_ispassword
           @see #FancyTextField_labelimage
         */
        public static final int[] FancyTextField = {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005
        };
        /**
          <p>This symbol is the offset where the <code>{@link com.lorrator.smartsync.R.attr#fieldtag}</code>
          attribute's value can be found in the <code>FancyTextField</code> array.

          @attr name com.lorrator.smartsync:fieldtag
        */
        public static final int FancyTextField_fieldtag = 1;
        /**
          <p>This symbol is the offset where the <code>{@link com.lorrator.smartsync.R.attr#hinttext}</code>
          attribute's value can be found in the <code>FancyTextField</code> array.

          @attr name com.lorrator.smartsync:hinttext
        */
        public static final int FancyTextField_hinttext = 2;
        /**
          <p>This symbol is the offset where the <code>{@link com.lorrator.smartsync.R.attr#ispassword}</code>
          attribute's value can be found in the <code>FancyTextField</code> array.

          @attr name com.lorrator.smartsync:ispassword
        */
        public static final int FancyTextField_ispassword = 3;
        /**
          <p>This symbol is the offset where the <code>{@link com.lorrator.smartsync.R.attr#isemail}</code>
          attribute's value can be found in the <code>FancyTextField</code> array.

          @attr name com.lorrator.smartsync:isemail
        */
        public static final int FancyTextField_isemail = 4;
        /**
          <p>This symbol is the offset where the <code>{@link com.lorrator.smartsync.R.attr#labelimage}</code>
          attribute's value can be found in the <code>FancyTextField</code> array.

          @attr name com.lorrator.smartsync:labelimage
        */
        public static final int FancyTextField_labelimage = 0;
    };
}
