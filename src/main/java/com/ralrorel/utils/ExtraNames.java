/*
 * Holds public string constants whose values serve as keys for named values. The class has no
 * state and no methods, so callers use the constants directly.
 */
package com.ralrorel.utils;

public class ExtraNames {

	 /**
	  * Each value should stay distinct from every other one in this class. Two constants with the
	  * same string would address the same entry wherever both are used as keys in one container.
	  */
	 public static final String LOGIN = "login";
	 public static final String PASSWORD = "password";
	 public static final String CLOUD_BROWSER = "cloud_browser";
	 public static final String LAST_BACKUP_DATE = "last_backup_date";
	 public static final String LAST_BACKUP_TIME = "last_backup_time";
	 public static final String BACKUP_NAME = "backup_name";
	 public static final String BACKUP_TYPE = "backup_type";
	 public static final String ARCHIVE_NAME = "archive_name";
	 public static final String OPERATION_PROGRESS = "operation_progress";
	 public static final String STATISTICS = "statistics";
	 public static final String DEVICE_TYPE = "device_type";
	 public static final String OS_TYPE = "os_type";


	 public static final String DEVICE_BROWSER = "device_browser";
	 public static final String SOURCE_KIND = "source_kind";
	 public static final String ITEM_ID = "item_id";
	 /**
	  * The constant's name and its value differ: MEDIA_TITLE maps to "photo_title". Code reading
	  * this key must use the constant rather than build the string from the name.
	  */
	 public static final String MEDIA_TITLE = "photo_title";
	 public static final String DEVICE_READER = "device_reader";
	 public static final String MESSAGE_DETAIL = "message_detail";
	 public static final String CURRENT_REACHABILITY = "current_reachability";
	 public static final String MESSAGE_DETAIL_TITLE = "message_detail_title";
	 public static final String CALENDAR_DETAIL = "calendar_detail";
	 public static final String CONTACT_DETAIL_BROWSER = "contact_detail_browser";
	 public static final String CALENDAR_NAME = "calendar_name";
	 public static final String ICON_ID = "icon_id";
	 public static final String MESSAGE_THREAD_BROWSER = "message_thread_browser";
	 public static final String TUTORIAL = "tutorial";
	 public static final String RESOURCE_KIND_SET = "resource_kind_set";
	 public static final String RESTORE_SUPPORTED = "restore_supported";
	 public static final String ASSET_BROWSER = "asset_browser";
	 public static final String SOURCE_ID = "source_id";
	 public static final String OPERATION_MODE = "operation_mode";

	 /**
	  * Changing any value here changes the key itself. Entries written under the old string are
	  * then no longer found under the new one.
	  */
	 public static final String SETTINGS = "settings";
	 public static final String SELECT_ALL_PROVIDERS = "select_all_providers";
	 public static final String PASSWORD_RESET = "password_reset";
}
