/*
 * Holds app-wide settings as public static fields that any code can read and reassign: a shared
 * parameter map, two run flags, three menu title arrays, shop identifiers and addresses, the
 * startup request status, and a long list of name strings. None of the fields is final, so an
 * assignment anywhere is seen by every later reader in the process. No locking is applied here, so
 * writes and reads from different threads are not ordered by this class. The class has only fields
 * and no methods.
 */
package app.common;

import java.util.HashMap;

public class AppConfig {
  /**
   * Has no initializer, so the map is null until some code assigns it, and calling get on it
   * before then throws a NullPointerException.
   */
  public static HashMap<String, String> paramMap;
	/**
	 * As static booleans with no initializer, firstRun and pushEnabled start out false until set.
	 */
	public static boolean firstRun;
	public static boolean pushEnabled;
	/**
	 * The array lengths are fixed by their initializers at two, two and one entries, so an index
	 * past those throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] settingMenuTitles = {"\uc54c\ub9bc\uc218\uc2e0", "\ud68c\uc6d0\uc815\ubcf4\uc218\uc815"};
	public static String[] simpleMenuTitles = {"\uac04\ud3b8\ub9ac\ubdf0\uc791\uc131", "\uac04\ud3b8\ubc30\uc1a1\uc870\ud68c"};
	public static String[] notiMenuTitles = {"\uc1fc\ud551\ubab0 \uc54c\ub9bc \uba54\uc138\uc9c0 \ubcf4\uae30"};
	/**
	 * appId and appCode hold the same text but are separate fields, so assigning one leaves the
	 * other unchanged.
	 */
	public static String appId = "sampleshop";
	public static String appCode = "sampleshop";
	/**
	 * siteUrl and siteUrlSecure differ only in scheme and both end with a slash, and siteHost is
	 * the same host with no scheme and no slash; moving to another host means changing all three
	 * to keep them in step.
	 */
	public static String siteUrl = "http://www.shop.example/";
	public static String siteUrlSecure = "https://www.shop.example/";
	public static String siteHost = "www.shop.example";
  /**
   * The state of the shop settings request, as a number and as a string, both starting at zero;
   * StartupTask sets the string to "403" when a request fails.
   */
  public static int startupStatusCode = 0;
  /**
   * The number and the string are stored separately; writing one never updates the other, so code
   * that tests the string form sees only what was written to the string.
   */
  public static String startupStatus = "0";

	public static String appInfoUrl = "http://api.vendor.example/appinfo/list.html";
  public static String senderId = "YOUR_GCM_SENDER_ID";
  /**
   * The action text begins with the app's package name as seen in the R imports of this package.
   */
  public static String notiReceivedAction = "com.quavalio.powerapp.farfawnet.noti.RECEIVED";
	
  
  /**
   * Like siteHost, vendorHost and boardUploadHost hold a bare host with no scheme or path.
   */
  public static String   vendorHost                 = "www.vendor.example";
  /**
   * From here on each field holds a name, and the value is what counts when matching, not the
   * field's spelling: pushColor holds pushcolor, endDate holds enddate and shopName holds
   * shopname, each without an underscore, while most others use snake_case.
   */
  public static String   bacode                     = "bacode";
  public static String   review                     = "review";                     // 리뷰
  public static String   pushColor                  = "pushcolor";                  // 푸시컬러
  public static String   applyDay                   = "apply_day";                  // 기준일
  public static String   popup                      = "popup";                      // 팝업
  public static String   popupImage                 = "popup_image";                // 팝업
  public static String   popupLink                  = "popup_link";                 // 팝업링크
  public static String   introAndroid               = "intro_android";              // 인트로이미지
  public static String   useIntroImage              = "use_intro_image";            // 인트로이미지사용
  public static String   pushBenefit                = "push_benefit";               // 푸시수신동의시
  public static String   invitationBenefit          = "invitation_benefit";         // 초대자혜택
  public static String   isInvitation               = "is_invitation";              // 초대자id
  public static String   server                     = "server";                     // 서버구분
  public static String   isJoin                     = "is_join";                    // isJoin
  public static String   backPath                   = "back_path";                  // back_path
  public static String   forwardPath                = "forward_path";               // forward_path
  public static String   deliveryPath               = "delivery_path";              // delivery_path
  public static String   invitePath                 = "invite_path";                // invite_path
  public static String   reviewPath                 = "review_path";                // review_path
  public static String   pushPath                   = "push_path";                  // push_path
  public static String   menuPath                   = "menu_path";                  // menu_path
  public static String   passwordRule               = "password_rule";              // password_rule
  public static String   updateDate                 = "update_date";                // 업데이트일시
  public static String   homePath                   = "home_path";                  // home_path
  public static String   categoryPath               = "category_path";              // category_path
  public static String   mypagePath                 = "mypage_path";                // mypage_path
  public static String   basketPath                 = "basket_path";                // basket_path
  /**
   * The eleven use..Btn fields through useMenuBtn each hold the snake_case form of their name,
   * such as use_back_btn.
   */
  public static String   useBackBtn                 = "use_back_btn";               // useBackBtn
  public static String   useForwardBtn              = "use_forward_btn";            // useForwardBtn
  public static String   useHomeBtn                 = "use_home_btn";               // useHomeBtn
  public static String   useCategoryBtn             = "use_category_btn";           // useCategoryBtn
  public static String   useMypageBtn               = "use_mypage_btn";             // useMypageBtn
  public static String   useBasketBtn               = "use_basket_btn";             // useBasketBtn
  public static String   useDeliveryBtn             = "use_delivery_btn";           // useDeliveryBtn
  public static String   useInviteBtn               = "use_invite_btn";             // useInviteBtn
  public static String   useReviewBtn               = "use_review_btn";             // useReviewBtn
  public static String   usePushBtn                 = "use_push_btn";               // usePushBtn
  public static String   useMenuBtn                 = "use_menu_btn";               // useMenuBtn
  public static String   endDate                    = "enddate";                    //종료예정일
  public static String   authType                   = "auth_type";                  //본인인증방식
  public static String   menuColor                  = "menu_color";                 //메뉴컬러
  public static String   shopName                   = "shopname";                   //shopname
  public static String   androidVersion             = "android_version";            //안드로이드버전
  public static String   freeShop                   = "free_shop";                  //freeShop
  public static String   useJoin                    = "use_join";                   //회원가입버튼 사용
  public static String   useInvitation              = "use_invitation";             //회원초대버튼 사용
  /**
   * spacer, blankK and blankM are all empty strings.
   */
  public static String   spacer                     = "";                           //SPACER
  public static String   pushAgree                  = "push_agree";                 //PUSH HTML
  public static String   boardUploadHost            = "boardupload.vendor.example"; // boardupload host
  public static String   useSimpleJoin              = "use_simple_join";            // useSimpleJoin
  public static String   useCustomMenuBtn           = "use_custom_menu_btn";        // useCustomMenuBtn
  public static String   useOfflinePush             = "use_offline_push";           // useOfflinePush
  /**
   * The custom menu names come in four groups of ten, numbered 1 to 10, with the number inside the
   * value: for example number 3 gives use_custom_menu_3_btn, custom_3_name, custom_3_link and
   * custom_menu_3_path.
   */
  public static String   useCustomMenu1Btn          = "use_custom_menu_1_btn";      // 커스텀메뉴
  public static String   useCustomMenu2Btn          = "use_custom_menu_2_btn";      // 커스텀메뉴
  public static String   useCustomMenu3Btn          = "use_custom_menu_3_btn";      // 커스텀메뉴
  public static String   useCustomMenu4Btn          = "use_custom_menu_4_btn";      // 커스텀메뉴
  public static String   useCustomMenu5Btn          = "use_custom_menu_5_btn";      // 커스텀메뉴
  public static String   useCustomMenu6Btn          = "use_custom_menu_6_btn";      // 커스텀메뉴
  public static String   useCustomMenu7Btn          = "use_custom_menu_7_btn";      // 커스텀메뉴
  public static String   useCustomMenu8Btn          = "use_custom_menu_8_btn";      // 커스텀메뉴
  public static String   useCustomMenu9Btn          = "use_custom_menu_9_btn";      // 커스텀메뉴
  public static String   useCustomMenu10Btn         = "use_custom_menu_10_btn";     // 커스텀메뉴

  /**
   * custom1Name through custom10Name put the number between underscores, as custom_1_name.
   */
  public static String   custom1Name                = "custom_1_name";              // 커스텀메뉴
  public static String   custom2Name                = "custom_2_name";              // 커스텀메뉴
  public static String   custom3Name                = "custom_3_name";              // 커스텀메뉴
  public static String   custom4Name                = "custom_4_name";              // 커스텀메뉴
  public static String   custom5Name                = "custom_5_name";              // 커스텀메뉴
  public static String   custom6Name                = "custom_6_name";              // 커스텀메뉴
  public static String   custom7Name                = "custom_7_name";              // 커스텀메뉴
  public static String   custom8Name                = "custom_8_name";              // 커스텀메뉴
  public static String   custom9Name                = "custom_9_name";              // 커스텀메뉴
  public static String   custom10Name               = "custom_10_name";             // 커스텀메뉴
  /**
   * The link names follow the same numbering as the name group, so custom_7_link pairs with
   * custom_7_name by number.
   */
  public static String   custom1Link                = "custom_1_link";              // 커스텀메뉴
  public static String   custom2Link                = "custom_2_link";              // 커스텀메뉴
  public static String   custom3Link                = "custom_3_link";              // 커스텀메뉴
  public static String   custom4Link                = "custom_4_link";              // 커스텀메뉴
  public static String   custom5Link                = "custom_5_link";              // 커스텀메뉴
  public static String   custom6Link                = "custom_6_link";              // 커스텀메뉴
  public static String   custom7Link                = "custom_7_link";              // 커스텀메뉴
  public static String   custom8Link                = "custom_8_link";              // 커스텀메뉴
  public static String   custom9Link                = "custom_9_link";              // 커스텀메뉴
  public static String   custom10Link               = "custom_10_link";             // 커스텀메뉴

  /**
   * Unlike custom_N_link, the path names carry a menu_ part, as custom_menu_1_path.
   */
  public static String   customMenu1Path            = "custom_menu_1_path";         // customMenu1Path
  public static String   customMenu2Path            = "custom_menu_2_path";         // customMenu2Path
  public static String   customMenu3Path            = "custom_menu_3_path";         // customMenu3Path
  public static String   customMenu4Path            = "custom_menu_4_path";         // customMenu4Path
  public static String   customMenu5Path            = "custom_menu_5_path";         // customMenu5Path
  public static String   customMenu6Path            = "custom_menu_6_path";         // customMenu6Path
  public static String   customMenu7Path            = "custom_menu_7_path";         // customMenu7Path
  public static String   customMenu8Path            = "custom_menu_8_path";         // customMenu8Path
  public static String   customMenu9Path            = "custom_menu_9_path";         // customMenu9Path
  public static String   customMenu10Path           = "custom_menu_10_path";        // customMenu10Path

  /**
   * The three sns_ names differ only in their suffix after sns_.
   */
  public static String   snsFacebook                = "sns_facebook";               // sns_facebook
  public static String   snsNaver                   = "sns_naver";                  // sns_naver
  public static String   snsKakao                   = "sns_kakao";                  // sns_kakao
  /**
   * Each of useRefreshBtn and useScrapBtn has a matching path name, refresh_path and scrap_path.
   */
  public static String   useRefreshBtn              = "use_refresh_btn";            // useRefreshBtn
  public static String   refreshPath                = "refresh_path";               // refreshPath
  public static String   bottomDisplay              = "bottom_display";             // bottomDisplay
  public static String   useScrapBtn                = "use_scrap_btn";              // useScrapBtn
  public static String   scrapPath                  = "scrap_path";                 // scrapPath
  public static String   kakaoJsKey                 = "kakao_js_key";               // kakao_js_key
  /**
   * The five share names all start with use_share_ and end with a two-letter suffix.
   */
  public static String   useShareFb                 = "use_share_fb";               // useShareFb
  public static String   useShareTw                 = "use_share_tw";               // useShareTw
  public static String   useShareKa                 = "use_share_ka";               // useShareKa
  public static String   useShareKs                 = "use_share_ks";               // useShareKs
  public static String   useShareIn                 = "use_share_in";               // useShareIn
  public static String   adultType                  = "adult_type";                 // 성인판매멤버십
  public static String   logUrl                     = "log_url";                    // log_url
  public static String   slideColor                 = "slide_color";                // 슬라이드컬러
  public static String   menuUserInfo               = "menu_user_info";             // 메뉴에서회원정보보기
  public static String   slideType                  = "slide_type";                 // 슬라이드사용컬러
  public static String   shopCategory               = "shop_category";              // 쇼핑몰업종
  public static String   userAgent                  = "";                           // 앱 User-Agent (IntroActivity 가 채움)
   // ad
  public static String   externalAd                 = "reeket_ad";                  // 광고
  /**
   * Both ad addresses end with domain=, so appending a value right after them completes that query
   * parameter with no extra separator.
   */
  public static String   externalAdTestUrl          = "http://ad-test.adnetwork.example/powerapp/links.html?domain=";
  public static String   externalAdUrl              = "http://ad.adnetwork.example/powerapp/links.html?domain=";
  // INTRO
  public static String   useKeyword                = "use_keyword";                 // 인트로키워드
  public static String   useIntroTime               = "use_intro_time";             // 인트로시간사용
  public static String   useIntroEffect             = "use_intro_effect";           // 인트로이팩트사용
  public static String   slideTInfo                 = "slide_T_info";               // T약관네임표시
  public static String   color                      = "color";                      // 색상
  public static String   align                      = "align";                      // 정렬
  /**
   * falseFlag is a boxed Boolean, so it can be set to null, and unboxing a null here into a
   * boolean throws a NullPointerException.
   */
  public static Boolean  falseFlag                  = false;                        // boolean false 기본값
  public static String   blankK                     = "";                           // 빈칸
  /**
   * appVersion is a dotted three-part string; comparing versions as plain strings misorders them,
   * e.g. "1.10.0" sorts before "1.9.0", so parts have to be compared as numbers.
   */
  public static String   appVersion                 = "1.0.0";
  public static String   blankM                     = "";                           // 빈칸

  // alerton
  public static String   androidAuthcode            = "android_authcode";           // 어썬티케이션 코드
  public static String   useAlerton                 = "use_alerton";                // 앱 오픈시간 알람 사용
  public static String   alertonDay                 = "alerton_day";                // 앱 오픈시간 알람 요일
  public static String   alertonTime                = "alerton_time";               // 앱 오픈시간 알람 시간
  public static String   alertonCouponNum           = "alerton_couponnum";          // 쿠폰번호
  public static String   alertonPageUrl             = "alerton_page_url";           // 페이지url

  // aquickmenu
  public static String   folderYn                   = "folder_yn";                  // 쇼카폴더 사용여부
  /**
   * The folder settings mostly start with folder_, while the two image names start with
   * powerapp_f_ and end in _open_img and _close_img.
   */
  public static String   folderType                 = "folder_type";                // 쇼카폴더 폴더타입
  public static String   powerappFOpenImg           = "powerapp_f_open_img";        // 쇼카오픈이미지
  public static String   powerappFCloseImg          = "powerapp_f_close_img";       // 쇼카닫힘이미지
  public static String   folderRending              = "folder_rending";             // 쇼카폴더 렌딩여부
  public static String   folderColor                = "folder_color";               // 쇼카폴더 색상
  public static String   folderOpacity              = "folder_opacity";             // 쇼카폴더 투명도
  public static String   folderCustomMenuBtn        = "folder_custom_menu_btn";     // 쇼카폴더 커스텀메뉴사용유무
  public static String   folderOption               = "folder_option";              // 쇼카폴더 옵션
  public static String   folderSetting              = "folder_setting";             // 쇼카폴더 설정
  /**
   * introImages holds a name that ends in the plural images, unlike the single intro_android name
   * above.
   */
  public static String   introImages                = "intro_images";               // 인트로 랜덤이미지 목록

  /**
   * These five names carry no number, so custom_name is a different string from the numbered
   * custom_1_name above.
   */
  public static String   customName                 = "custom_name";                // 쇼카폴더 커스텀메뉴 이름
  public static String   customLink                 = "custom_link";                // 쇼카폴더 커스텀메뉴 링크
  public static String   customImg                  = "custom_img";                 // 쇼카폴더 커스텀메뉴 이미지링크
  public static String   customUse                  = "custom_use";                 // 쇼카폴더 커스텀메뉴 사용여부
  public static String   customRank                 = "custom_rank";                // 쇼카폴더 커스텀메뉴 순위

  /**
   * Each of these six names pairs with the path name in the next group that adds _path, such as
   * tel and tel_path.
   */
  public static String   sns                        = "sns";                        // SNS공유하기
  public static String   delivery                   = "delivery";                   // 배송조회
  public static String   tel                        = "tel";                        // 전화앱실행
  public static String   product                    = "product";                    // 추천상품
  public static String   cartfree                   = "cartfree";                   // 장바구니
  public static String   bookmark                   = "bookmark";                   // 즐겨찾기

  public static String   snsPath                    = "sns_path";                   // sns공유하기 링크
  /**
   * deliveryPathLink holds delivery_path, the same value as deliveryPath, so a lookup by either
   * field finds the same entry.
   */
  public static String   deliveryPathLink           = "delivery_path";              // 배송조회
  public static String   telPath                    = "tel_path";                   // 전화실행
  public static String   productPath                = "product_path";               // 추천상품
  /**
   * cartfreePath is indented differently from its neighbours; the value is still cartfree_path.
   */
  public static String     cartfreePath             = "cartfree_path";                 // 장바구니
  public static String   bookmarkPath               = "bookmark_path";              // 즐겨찾기

  /**
   * These keys run from 1 to 14, four more than the ten-entry custom menu groups above.
   */
  public static String   custom1Key                 = "custom_1";
  public static String   custom2Key                 = "custom_2";
  public static String   custom3Key                 = "custom_3";
  public static String   custom4Key                 = "custom_4";
  public static String   custom5Key                 = "custom_5";
  public static String   custom6Key                 = "custom_6";
  public static String   custom7Key                 = "custom_7";
  public static String   custom8Key                 = "custom_8";
  public static String   custom9Key                 = "custom_9";
  public static String   custom10Key                 = "custom_10";
  public static String   custom11Key                 = "custom_11";
  public static String   custom12Key                 = "custom_12";
  public static String   custom13Key                 = "custom_13";
  public static String   custom14Key                 = "custom_14";

  /**
   * The path names here join the word and number with no underscore, as custom1_path, a third
   * spelling beside custom_1_link and custom_menu_1_path.
   */
  public static String   custom1Path                 = "custom1_path";
  public static String   custom2Path                 = "custom2_path";
  public static String   custom3Path                 = "custom3_path";
  public static String   custom4Path                 = "custom4_path";
  public static String   custom5Path                 = "custom5_path";
  public static String   custom6Path                 = "custom6_path";
  public static String   custom7Path                 = "custom7_path";
  public static String   custom8Path                 = "custom8_path";
  public static String   custom9Path                 = "custom9_path";
  public static String   custom10Path                = "custom10_path";

  /**
   * Numbers 11 to 14 finish the path group so it spans the same 1 to 14 range as the custom keys.
   */
  public static String   custom11Path                 = "custom11_path";
  public static String   custom12Path                 = "custom12_path";
  public static String   custom13Path                 = "custom13_path";
  public static String   custom14Path                 = "custom14_path";

  //PUSH PATH
  public static String   appNotiClick              = "app_noti_click";               // 딥링크
  public static String   appIconClick              = "app_icon_click";               // 아이콘뱃지

  // 퀵메뉴
  public static String   bottomMenuHeight           = "bottom_menu_height";         // 하단메뉴 높이

  // 다국어
  public static String   useLang                    = "use_lang";                   // 다국어사용여부
  /**
   * useLang and langDetail share the lang part in their values, use_lang and lang_detail.
   */
  public static String   langDetail                 = "lang_detail";                // 다국어설정값

  // 옵션
  public static String  useSlideMenu 				        = "use_slide_menu";				        // 좌측슬라이드 사용

  // 변수명 끝
}
