/*
 * Defines the shared string and integer constants that the rest of the app uses to name storage
 * paths, intent extras, server request and response keys, page and category codes, broadcast
 * actions and login preference keys. Nothing here is computed at run time, so any code that reads
 * a stored or received value must use exactly these strings. Changing a value breaks every reader
 * or writer that depends on it, including data already saved on the device.
 */
package com.cybefen.comm;

public class CybeFenCommon {

	public static final String FOLDER_PATH = "/CybeFen/";
	/**
	 * Built from FOLDER_PATH, so changing the base folder moves the icon cache with it.
	 */
	public static final String ICON_CACHE_PATHE = FOLDER_PATH + "IconCache/";
	public static final String BUNDLE_KEY_USERNAME = "userName";
	public static final  String VENDER_TYPE = "RTM";
	
	/**
	 * Number of records requested or shown per page of a list.
	 */
	public static final int PAGE_SIZE = 10;
	/**
	 * Holds the same string as PARAM_OUT_RESULT, and KEY_RECORDCOUNT matches
	 * PARAM_OUT_RECORDCOUNT, so either name reads the same response field; keep each pair in step.
	 */
	public static final String KEY_RESULT = "Result";
	public static final String KEY_RECORDCOUNT = "recordCount";
	/**
	 * return error code
	 */
	public static final String KEY_ERRORINFO = "errorInfo";
	public static final String KEY_STATE = "State";
	
	public static final String SEND_TO_WEIBO = "send_to_weibo";
	
	/**********************for rating*************************/
	public static final String RATING_WEEKLY = "weekly";
	public static final String RATING_MONTHLY = "monthly";
	public static final String RATING_ANNUALLY = "annually";
	
	/**
	 * for activity transport
	 */
	public static final String BUNDLE_KEY_PRODUCTID = "product_id";
	public static final String BUNDLE_KEY_CATEGORYID = "categoryId";
	public static final String BUNDLE_KEY_CATEGORY_NAME = "category_name";
	public static final String BUNDLE_KEY_PAKAGE_NAME = "pkg";
	public static final String BUNDLE_KEY_CATEGORY_TYPE = "category_type";
	public static final String BUNDLE_KEY_PRODUCT_NAME = "product_name";
	
	public static final String BUNDLE_KEY_APK_DOWNLOADURL = "apk_downloadurl";
	public static final String BUNDLE_KEY_DETAIL_COMMENT = "detail_comment";
	public static final String BUNDLE_KEY_PRODUCT_ENTITY = "product_entity";
	
	
	
	public static final String BUNDLE_KEY_FROM = "from";
	public static final String BUNDLE_KEY_DOWNLOAD_STATE = "download_state";
	
	
	public static final String YES = "Yes";
	public static final String NO = "No";
	
	/**************** used by view control **********************/
	public static final int STATUS_PREPARE_DOWNLOAD = 1;
	public static final int STATUS_DOWNLOADING = 2;
	public static final int STATUS_DOWNLOAD_COMPLETE = 3;
	public static final int STATUS_UPDATE = 4;
	public static final int STATUS_UNINSTALL = 5;
	
	
	/**
	 * base info for server.
	 */
	public static final String APP = "101";
	public static final String GAME = "201";
	
	/**
	 * Page category
	 */
	public static final String VC_RECOMMEND = "Recommend";	//Recommend apps
	public static final String VC_LATEST = "Latest";	//Lastest apps
	public static final String VC_UPDATE = "Update";	//Updates
	public static final String VC_FAV = "Favourite";	//Favorites
	public static final String VC_SHARING_COUNT = "SharingCount";	//Sharing count
	public static final String VC_DOWNLOAD_COUNT = "DownloadCount";	//Download count
	public static final String VC_SEARCH = "Search";                //Search
	public static final String VC_ESSENTIAL = "Essential";    //software
	public static final String VC_APP_CATEGORY = "AppCategory";  //Apps
	public static final String VC_GAME_CATEGORY = "GameCategory";	//Games
	public static final String VC_THEME = "Theme";	//Theme
	
	
	/**
	 * for share to friends.
	 */
	public static final String SHARING_TYPE_NO_SHARING = "NoShare";
	public static final String SHARING_TYPE_PUBLIC = "PublicShare";
	public static final String SHARING_TYPE_FRIEND = "FriendShare";
	
	
	/**
	 * network state.
	 */
	public static final String NETWORK_OK = "network_ok";
	public static final String NETWORK_UNREACHABLE = "network_unreachable";
	public static final String NETWORK_TIMEOUT = "network_timeout";
	public static final String NETWORK_ERROR = "network_error";
	public static final String NETWORK_UNKNOWN = "network_unknown";
	public static final String NETWORK_XML_PARSER_ERROR = "network_xml_parser_error";
	
	public static final String PARAM_OUT_RESULT = "Result";
	public static final String PARAM_OUT_SUCCESS = "success";
	public static final String PARAM_OUT_RECORDCOUNT = "recordCount";
	public static final String PARAM_OUT_PAGECOUNT = "pageCount";
	
	/**
	 * Numeric strings, unlike the word values of the RATING_ constants; LATEST_NEW is a word
	 * shared by the same group.
	 */
	public static final String ALL = "0";
	public static final String LATEST_NEW = "New";
	public static final String WEEKLY = "7";
	public static final String ANNUALLY = "365";
	
	public static final String CATEGORY_ALL = "All";
	public static final String CATEGORY_APPS = "App";
	public static final String CATEGORY_GAMES = "Game";
	public static final String CATEGORY_THEME = "Theme";
	public static final String CATEGORY_ESSENTIALS = "Essential";
    
	
	/**********************for Activity action string**********************/
	/**
	 * notify receiver that application is exit.
	 */
	public static final String EVENT_APPLICATION_EXIT = "com.cybefen.application.exit";
	public static final String EVENT_DOWNLOAD_COMPLETE = "com.cybefen.download.complete";
	public static final String EVENT_DOWNLOAD_START = "com.cybefen.download.start";
	
	public static final String EVENT_DOWNLOAD_EXCEPTION = "com.cybefen.download.exception";
	public static final String EVENT_DOWNLOAD_CANCEL = "com.cybefen.download.cancel";
	
	public static final String EVENT_PACKAGE_REMOVED = "com.cybefen.package.removed";
	public static final String EVENT_PACKAGE_ADDED = "com.cybefen.package.added";
	public static final String EVENT_PACKAGE_CHANGED = "com.cybefen.package.changed";
	
	public static final String EVENT_SIGNIN = "com.cybefen.user.signin";
	public static final String EVENT_SIGNOUT = "com.cybefen.user.signout";
	
	public static final String EVENT_COMMENT_SUCCESS = "com.cybefen.comment.success";
	
	
	/**
	 * User name used when nobody is signed in.
	 */
	public static final String DEFAULT_USER = "guest";
		/**
		 * USER_INFO is the SharedPreferences file name that CybeFen_UserInfo opens; USER_NAME,
		 * PASSWORD and REMEMBER_PASSWORD are keys inside that file.
		 */
		public static final String USER_INFO = "user_infos";
		public static final String USER_NAME = "user_name";
		public static final String REMEMBER_PASSWORD = "remember_password";
		public static final String PASSWORD = "password";
	
		
	/**
	 * The two review verdict values.
	 */
	public static final String REVIEW_REPUTE = "Repute";
	public static final String REVIEW_DISREPUTE = "Disrepute";
	
}
