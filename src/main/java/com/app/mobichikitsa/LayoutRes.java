/*
 * Gives layout identifiers Java field names as public static ints on an abstract holder class. The
 * first group assigns literal numbers; most of its names are layout_ followed by the same digits
 * as the value, and four are named fields read by DashboardFragment: cardItemLayout and
 * headerItemLayout for the grid cells, spinnerItemLayout for the spinner rows and dashboardLayout
 * for the whole screen. The second group copies R.layout values under the resource names. The
 * values go to Android calls that take a layout resource id, so each must name a layout packaged
 * with the app.
 */
package com.app.mobichikitsa;

/**
 * Abstract, and it declares no constructor or instance members, so it serves only as a namespace
 * for the static fields.
 */
public abstract class LayoutRes {

	/**
	 * The fields are static but not final, so they are not compile-time constants: they cannot be
	 * switch case labels, callers read them at run time, and any code can assign a new value that
	 * later inflations would then use.
	 */
	public static int layout_2131558428 = 2131558428;

	public static int layout_2131558487 = 2131558487;

	/**
	 * Inflated by DashboardAdapter.onCreateViewHolder for every card; the layout must contain
	 * leftLayout, rightLayout, iconView, labelText and itemCard, because CardViewHolder calls into
	 * all five, and itemCard's layout params must be MarginLayoutParams for its cast.
	 */
	public static int cardItemLayout = 2131558575;

	/**
	 * Inflated only for the header view type into a PlainViewHolder, which reads no views from it.
	 */
	public static int headerItemLayout = 2131558678;

	public static int layout_2131558839 = 2131558839;

	public static int layout_2131558429 = 2131558429;

	public static int layout_2131558488 = 2131558488;

	public static int layout_2131558576 = 2131558576;

	public static int layout_2131558679 = 2131558679;

	public static int layout_2131558844 = 2131558844;

	public static int layout_2131558430 = 2131558430;

	public static int layout_2131558489 = 2131558489;

	public static int layout_2131558577 = 2131558577;

	/**
	 * The numbered fields are not in ascending order of value, so look a field up by its name.
	 */
	public static int layout_2131558682 = 2131558682;

	public static int layout_2131558846 = 2131558846;

	public static int layout_2131558431 = 2131558431;

	public static int layout_2131558490 = 2131558490;

	public static int layout_2131558578 = 2131558578;

	public static int layout_2131558683 = 2131558683;

	public static int layout_2131558847 = 2131558847;

	public static int layout_2131558432 = 2131558432;

	public static int layout_2131558491 = 2131558491;

	public static int layout_2131558579 = 2131558579;

	public static int layout_2131558684 = 2131558684;

	public static int layout_2131558850 = 2131558850;

	public static int layout_2131558433 = 2131558433;

	public static int layout_2131558493 = 2131558493;

	/**
	 * Row layout for both dashboard spinners' ArrayAdapters; with the constructor used there,
	 * ArrayAdapter needs the layout's root view to be a TextView, otherwise it throws when a row
	 * is shown.
	 */
	public static int spinnerItemLayout = 2131558581;

	public static int layout_2131558685 = 2131558685;

	public static int layout_2131558851 = 2131558851;

	public static int layout_2131558434 = 2131558434;

	public static int layout_2131558494 = 2131558494;

	public static int layout_2131558582 = 2131558582;

	public static int layout_2131558686 = 2131558686;

	public static int layout_2131558852 = 2131558852;

	public static int layout_2131558435 = 2131558435;

	public static int layout_2131558495 = 2131558495;

	public static int layout_2131558583 = 2131558583;

	public static int layout_2131558687 = 2131558687;

	public static int layout_2131558853 = 2131558853;

	public static int layout_2131558436 = 2131558436;

	public static int layout_2131558496 = 2131558496;

	public static int layout_2131558584 = 2131558584;

	public static int layout_2131558689 = 2131558689;

	public static int layout_2131558855 = 2131558855;

	public static int layout_2131558437 = 2131558437;

	public static int layout_2131558497 = 2131558497;

	public static int layout_2131558585 = 2131558585;

	public static int layout_2131558691 = 2131558691;

	public static int layout_2131558863 = 2131558863;

	public static int layout_2131558438 = 2131558438;

	public static int layout_2131558498 = 2131558498;

	public static int layout_2131558587 = 2131558587;

	public static int layout_2131558726 = 2131558726;

	public static int layout_2131558864 = 2131558864;

	public static int layout_2131558439 = 2131558439;

	public static int layout_2131558500 = 2131558500;

	public static int layout_2131558588 = 2131558588;

	public static int layout_2131558727 = 2131558727;

	public static int layout_2131558865 = 2131558865;

	public static int layout_2131558440 = 2131558440;

	public static int layout_2131558502 = 2131558502;

	public static int layout_2131558589 = 2131558589;

	public static int layout_2131558728 = 2131558728;

	public static int layout_2131558868 = 2131558868;

	public static int layout_2131558441 = 2131558441;

	public static int layout_2131558503 = 2131558503;

	public static int layout_2131558590 = 2131558590;

	public static int layout_2131558729 = 2131558729;

	public static int layout_2131558869 = 2131558869;

	public static int layout_2131558442 = 2131558442;

	public static int layout_2131558504 = 2131558504;

	/**
	 * Inflated by DashboardFragment.onCreateView with attachToRoot false; it must contain
	 * dashboardRecyclerView, clientLoadingLayout, patientLoadingLayout, contentLayout, headerText,
	 * clientSpinner and patientSpinner, because the views found by those ids are called into.
	 */
	public static int dashboardLayout = 2131558594;

	public static int layout_2131558730 = 2131558730;

	public static int layout_2131558443 = 2131558443;

	public static int layout_2131558505 = 2131558505;

	public static int layout_2131558626 = 2131558626;

	public static int layout_2131558763 = 2131558763;

	public static int layout_2131558444 = 2131558444;

	public static int layout_2131558506 = 2131558506;

	public static int layout_2131558627 = 2131558627;

	public static int layout_2131558764 = 2131558764;

	public static int layout_2131558446 = 2131558446;

	public static int layout_2131558507 = 2131558507;

	public static int layout_2131558630 = 2131558630;

	public static int layout_2131558766 = 2131558766;

	public static int layout_2131558447 = 2131558447;

	public static int layout_2131558511 = 2131558511;

	public static int layout_2131558631 = 2131558631;

	public static int layout_2131558767 = 2131558767;

	public static int layout_2131558448 = 2131558448;

	public static int layout_2131558512 = 2131558512;

	public static int layout_2131558634 = 2131558634;

	public static int layout_2131558774 = 2131558774;

	public static int layout_2131558449 = 2131558449;

	public static int layout_2131558516 = 2131558516;

	public static int layout_2131558635 = 2131558635;

	public static int layout_2131558788 = 2131558788;

	public static int layout_2131558450 = 2131558450;

	public static int layout_2131558518 = 2131558518;

	public static int layout_2131558638 = 2131558638;

	public static int layout_2131558789 = 2131558789;

	public static int layout_2131558451 = 2131558451;

	public static int layout_2131558519 = 2131558519;

	public static int layout_2131558639 = 2131558639;

	public static int layout_2131558790 = 2131558790;

	public static int layout_2131558452 = 2131558452;

	public static int layout_2131558520 = 2131558520;

	public static int layout_2131558641 = 2131558641;

	public static int layout_2131558791 = 2131558791;

	public static int layout_2131558453 = 2131558453;

	public static int layout_2131558521 = 2131558521;

	public static int layout_2131558642 = 2131558642;

	public static int layout_2131558793 = 2131558793;

	public static int layout_2131558454 = 2131558454;

	public static int layout_2131558522 = 2131558522;

	public static int layout_2131558643 = 2131558643;

	public static int layout_2131558800 = 2131558800;

	public static int layout_2131558455 = 2131558455;

	public static int layout_2131558523 = 2131558523;

	public static int layout_2131558644 = 2131558644;

	public static int layout_2131558801 = 2131558801;

	public static int layout_2131558456 = 2131558456;

	public static int layout_2131558525 = 2131558525;

	public static int layout_2131558645 = 2131558645;

	public static int layout_2131558802 = 2131558802;

	public static int layout_2131558457 = 2131558457;

	public static int layout_2131558526 = 2131558526;

	public static int layout_2131558646 = 2131558646;

	public static int layout_2131558803 = 2131558803;

	public static int layout_2131558459 = 2131558459;

	public static int layout_2131558527 = 2131558527;

	public static int layout_2131558647 = 2131558647;

	public static int layout_2131558804 = 2131558804;

	public static int layout_2131558461 = 2131558461;

	public static int layout_2131558528 = 2131558528;

	public static int layout_2131558651 = 2131558651;

	public static int layout_2131558805 = 2131558805;

	public static int layout_2131558462 = 2131558462;

	public static int layout_2131558529 = 2131558529;

	public static int layout_2131558652 = 2131558652;

	public static int layout_2131558806 = 2131558806;

	public static int layout_2131558464 = 2131558464;

	public static int layout_2131558530 = 2131558530;

	public static int layout_2131558654 = 2131558654;

	public static int layout_2131558807 = 2131558807;

	public static int layout_2131558465 = 2131558465;

	public static int layout_2131558531 = 2131558531;

	public static int layout_2131558655 = 2131558655;

	public static int layout_2131558808 = 2131558808;

	public static int layout_2131558467 = 2131558467;

	public static int layout_2131558532 = 2131558532;

	public static int layout_2131558656 = 2131558656;

	public static int layout_2131558810 = 2131558810;

	public static int layout_2131558468 = 2131558468;

	public static int layout_2131558533 = 2131558533;

	public static int layout_2131558658 = 2131558658;

	public static int layout_2131558811 = 2131558811;

	public static int layout_2131558470 = 2131558470;

	public static int layout_2131558535 = 2131558535;

	public static int layout_2131558660 = 2131558660;

	public static int layout_2131558813 = 2131558813;

	public static int layout_2131558471 = 2131558471;

	public static int layout_2131558536 = 2131558536;

	public static int layout_2131558662 = 2131558662;

	public static int layout_2131558814 = 2131558814;

	public static int layout_2131558472 = 2131558472;

	public static int layout_2131558537 = 2131558537;

	public static int layout_2131558663 = 2131558663;

	public static int layout_2131558815 = 2131558815;

	public static int layout_2131558473 = 2131558473;

	public static int layout_2131558540 = 2131558540;

	public static int layout_2131558664 = 2131558664;

	public static int layout_2131558818 = 2131558818;

	public static int layout_2131558474 = 2131558474;

	public static int layout_2131558560 = 2131558560;

	public static int layout_2131558666 = 2131558666;

	public static int layout_2131558819 = 2131558819;

	public static int layout_2131558475 = 2131558475;

	public static int layout_2131558561 = 2131558561;

	public static int layout_2131558667 = 2131558667;

	public static int layout_2131558822 = 2131558822;

	public static int layout_2131558476 = 2131558476;

	public static int layout_2131558562 = 2131558562;

	public static int layout_2131558668 = 2131558668;

	public static int layout_2131558823 = 2131558823;

	public static int layout_2131558477 = 2131558477;

	public static int layout_2131558563 = 2131558563;

	public static int layout_2131558669 = 2131558669;

	public static int layout_2131558825 = 2131558825;

	public static int layout_2131558478 = 2131558478;

	public static int layout_2131558564 = 2131558564;

	public static int layout_2131558670 = 2131558670;

	public static int layout_2131558826 = 2131558826;

	public static int layout_2131558479 = 2131558479;

	public static int layout_2131558568 = 2131558568;

	public static int layout_2131558671 = 2131558671;

	public static int layout_2131558827 = 2131558827;

	public static int layout_2131558480 = 2131558480;

	public static int layout_2131558569 = 2131558569;

	public static int layout_2131558672 = 2131558672;

	public static int layout_2131558831 = 2131558831;

	public static int layout_2131558481 = 2131558481;

	public static int layout_2131558570 = 2131558570;

	public static int layout_2131558673 = 2131558673;

	public static int layout_2131558832 = 2131558832;

	public static int layout_2131558482 = 2131558482;

	public static int layout_2131558571 = 2131558571;

	public static int layout_2131558674 = 2131558674;

	public static int layout_2131558833 = 2131558833;

	public static int layout_2131558483 = 2131558483;

	public static int layout_2131558572 = 2131558572;

	public static int layout_2131558675 = 2131558675;

	public static int layout_2131558834 = 2131558834;

	public static int layout_2131558484 = 2131558484;

	public static int layout_2131558573 = 2131558573;

	public static int layout_2131558676 = 2131558676;

	public static int layout_2131558835 = 2131558835;

	public static int layout_2131558486 = 2131558486;

	public static int layout_2131558574 = 2131558574;

	public static int layout_2131558677 = 2131558677;

	public static int layout_2131558836 = 2131558836;

	/** Read by the screens by name; each is the resource of the same name. */
	public static int activityCalendarSetting = R.layout.activityCalendarSetting;
	/**
	 * Static initializers run in textual order when the class is first initialized, so the first
	 * read of any field in this class also evaluates every R.layout read in this group.
	 */
	public static int activityCaseForm = R.layout.activityCaseForm;
	public static int activityDoctorDetailSignup = R.layout.activityDoctorDetailSignup;
	public static int activityDoctorSignUp = R.layout.activityDoctorSignUp;
	public static int activityEditPropertyType = R.layout.activityEditPropertyType;
	public static int activityEditReview = R.layout.activityEditReview;
	public static int activityExplore = R.layout.activityExplore;
	public static int activityInsuranceList = R.layout.activityInsuranceList;
	public static int activityInviteFriends = R.layout.activityInviteFriends;
	public static int activityPrescriptionAdd = R.layout.activityPrescriptionAdd;
	public static int activityReviewList = R.layout.activityReviewList;
	public static int activity_abha_payload_list = R.layout.activity_abha_payload_list;
	public static int activity_abha_payload_view = R.layout.activity_abha_payload_view;
	public static int activity_add_wish_list = R.layout.activity_add_wish_list;
	public static int activity_attachment_image = R.layout.activity_attachment_image;
	public static int activity_attachment_list = R.layout.activity_attachment_list;
	public static int activity_attachment_pdf_view = R.layout.activity_attachment_pdf_view;
	public static int activity_booking = R.layout.activity_booking;
	public static int activity_booking_details = R.layout.activity_booking_details;
	public static int activity_case_form_questions = R.layout.activity_case_form_questions;
	public static int activity_conversation = R.layout.activity_conversation;
	public static int activity_currency_list = R.layout.activity_currency_list;
	public static int activity_doctor_details = R.layout.activity_doctor_details;
	public static int activity_doctor_like_list = R.layout.activity_doctor_like_list;
	public static int activity_help = R.layout.activity_help;
	public static int activity_home_safety = R.layout.activity_home_safety;
	public static int activity_hospital_detail = R.layout.activity_hospital_detail;
	public static int activity_list_add_photos = R.layout.activity_list_add_photos;
	public static int activity_prescription = R.layout.activity_prescription;
	public static int activity_select_amenities = R.layout.activity_select_amenities;
	public static int activity_user_main = R.layout.activity_user_main;
	public static int bookingItemLayout = R.layout.bookingItemLayout;
	public static int bookingListLayout = R.layout.bookingListLayout;
	public static int choiceItem = R.layout.choiceItem;
	public static int conversation_footer = R.layout.conversation_footer;
	public static int conversation_header = R.layout.conversation_header;
	public static int conversation_item = R.layout.conversation_item;
	public static int dialogAddMedicine = R.layout.dialogAddMedicine;
	public static int dialogDurationPicker = R.layout.dialogDurationPicker;
	public static int dialogLayout = R.layout.dialogLayout;
	public static int dialogUploadOptions = R.layout.dialogUploadOptions;
	public static int dialog_auto_start = R.layout.dialog_auto_start;
	public static int dialog_cancel_reason = R.layout.dialog_cancel_reason;
	public static int dialog_form_types = R.layout.dialog_form_types;
	public static int dialog_master_data = R.layout.dialog_master_data;
	public static int dialog_settings = R.layout.dialog_settings;
	public static int doctor_list_item = R.layout.doctor_list_item;
	public static int doctor_login = R.layout.doctor_login;
	public static int documentItemLayout = R.layout.documentItemLayout;
	public static int fragment_transaction_history = R.layout.fragment_transaction_history;
	public static int fragmentMessage = R.layout.fragmentMessage;
	public static int fragment_call_controls = R.layout.fragment_call_controls;
	public static int fragment_profile = R.layout.fragment_profile;
	public static int help_list_item = R.layout.help_list_item;
	public static int homeMainLayout = R.layout.homeMainLayout;
	public static int hospitalItemLayout = R.layout.hospitalItemLayout;
	public static int hospitalListLayout = R.layout.hospitalListLayout;
	public static int hostMainLayout = R.layout.hostMainLayout;
	public static int itemInsurance = R.layout.itemInsurance;
	public static int itemPrescription = R.layout.itemPrescription;
	public static int itemPropertyType = R.layout.itemPropertyType;
	public static int itemReview = R.layout.itemReview;
	public static int itemTimeSlot = R.layout.itemTimeSlot;
	public static int item_abha_payload = R.layout.item_abha_payload;
	public static int item_amenity = R.layout.item_amenity;
	public static int item_attachment = R.layout.item_attachment;
	public static int item_choice = R.layout.item_choice;
	public static int item_empty = R.layout.item_empty;
	public static int item_form_type = R.layout.item_form_type;
	public static int item_hospital_location = R.layout.item_hospital_location;
	public static int item_list_row = R.layout.item_list_row;
	public static int item_loading = R.layout.item_loading;
	public static int item_master_data = R.layout.item_master_data;
	public static int item_prescription = R.layout.item_prescription;
	public static int item_prescription_header = R.layout.item_prescription_header;
	public static int item_question = R.layout.item_question;
	public static int item_question_page = R.layout.item_question_page;
	public static int item_spinner_text = R.layout.item_spinner_text;
	public static int item_transaction = R.layout.item_transaction;
	public static int item_wish_list = R.layout.item_wish_list;
	public static int listFragmentLayout = R.layout.listFragmentLayout;
	public static int masterDataDialog = R.layout.masterDataDialog;
	public static int masterDataItem = R.layout.masterDataItem;
	public static int messageMainLayout = R.layout.messageMainLayout;
	public static int nameListItem = R.layout.nameListItem;
	public static int photo_list_item = R.layout.photo_list_item;
	public static int policyItem = R.layout.policyItem;
	public static int policyListLayout = R.layout.policyListLayout;
	public static int portfolio_item = R.layout.portfolio_item;
	public static int prescriptionPdf = R.layout.prescriptionPdf;
	public static int prescriptionPdfItem = R.layout.prescriptionPdfItem;
	public static int profileEditLayout = R.layout.profileEditLayout;
	public static int progress_dialog = R.layout.progress_dialog;
	public static int qrPharmacy = R.layout.qrPharmacy;
	public static int qrScanner = R.layout.qrScanner;
	public static int questionItem = R.layout.questionItem;
	public static int questionnaireDetails = R.layout.questionnaireDetails;
	public static int review_list_row = R.layout.review_list_row;
	public static int rv_currency_raw = R.layout.rv_currency_raw;
	public static int search_main_layout = R.layout.search_main_layout;
	public static int specialityItemLayout = R.layout.specialityItemLayout;
	/**
	 * A separate field from spinnerItemLayout above; the dashboard spinners use spinnerItemLayout,
	 * so changing this one leaves them unaffected.
	 */
	public static int spinnerItem = R.layout.spinnerItem;
	public static int tabItem = R.layout.tabItem;
}
