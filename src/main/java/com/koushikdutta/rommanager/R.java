package com.koushikdutta.rommanager;

public final class R {
    public static final class array {
        public static final int automatic_backup_frequencies = 0x7f060005;
        public static final int ext_size_options = 0x7f060003;
        public static final int install_options = 0x7f060001;
        public static final int manage_options = 0x7f060000;
        public static final int purchase_options = 0x7f060007;
        public static final int recovery_failures = 0x7f060006;
        public static final int restore_partitions = 0x7f060002;
        public static final int swap_size_options = 0x7f060004;
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int clockwork512 = 0x7f020000;
        public static final int icon = 0x7f020001;
        public static final int loading = 0x7f020002;
        public static final int progress = 0x7f020003;
    }

    public static final class id {
        public static final int AlarmName = 0x7f08000a;
        public static final int LinearLayout01 = 0x7f080003;
        public static final int LinearLayout02 = 0x7f080007;
        public static final int LinearLayout03 = 0x7f080004;
        public static final int ProgressBar01 = 0x7f080009;
        public static final int adsense_container = 0x7f080000;
        public static final int adview = 0x7f080001;
        public static final int changelog = 0x7f08000f;
        public static final int clear_cache = 0x7f08000e;
        public static final int developer_homepage = 0x7f08000c;
        public static final int donate = 0x7f08000b;
        public static final int flash_override = 0x7f08000d;
        public static final int layout = 0x7f080002;
        public static final int notificationIcon = 0x7f080005;
        public static final int notificationPercentage = 0x7f080006;
        public static final int notificationTitle = 0x7f080008;
        public static final int settings = 0x7f080010;
        public static final int web_connect = 0x7f080011;
    }

    public static final class layout {
        public static final int adsense = 0x7f030000;
        public static final int downloading = 0x7f030001;
        public static final int notification_progress = 0x7f030002;
        public static final int romname = 0x7f030003;
    }

    public static final class menu {
        public static final int romlistmenu = 0x7f070000;
        public static final int rommanagermenu = 0x7f070001;
    }

    public static final class string {
        public static final int add_another_zip = 0x7f050089;
        public static final int analytics = 0x7f05007c;
        public static final int analytics_details = 0x7f05007d;
        public static final int analytics_off = 0x7f05007f;
        public static final int analytics_on = 0x7f05007e;
        public static final int app_name = 0x7f050020;
        public static final int app_name_premium = 0x7f050021;
        public static final int automatic_backup = 0x7f05006b;
        public static final int automatic_backup_disabled = 0x7f05006c;
        public static final int automatic_backup_frequency = 0x7f05006a;
        public static final int automatic_backup_summary = 0x7f05006d;
        public static final int automatic_backup_time = 0x7f050069;
        public static final int backup = 0x7f05004f;
        public static final int backup_and_restore = 0x7f050004;
        public static final int backup_current_rom = 0x7f050006;
        public static final int backup_error = 0x7f050052;
        public static final int brick_warning = 0x7f050008;
        public static final int buy_premium = 0x7f050098;
        public static final int changelog = 0x7f050071;
        public static final int check_updates = 0x7f050003;
        public static final int clear_cache = 0x7f05004d;
        public static final int clear_cache_confirm = 0x7f05004e;
        public static final int coming_soon = 0x7f050022;
        public static final int confirm_backup = 0x7f050050;
        public static final int confirm_delete_backup = 0x7f05001e;
        public static final int confirm_device = 0x7f050049;
        public static final int confirm_reboot = 0x7f050039;
        public static final int confirm_reboot_alternate = 0x7f05003a;
        public static final int confirm_reboot_and_install = 0x7f05003b;
        public static final int confirm_restore = 0x7f050036;
        public static final int corrupt = 0x7f05008f;
        public static final int credits = 0x7f050083;
        public static final int credits_summary = 0x7f050084;
        public static final int current_rom = 0x7f05000b;
        public static final int developer_homepage = 0x7f05000d;
        public static final int developer_mode = 0x7f050059;
        public static final int developer_mode_details = 0x7f05005a;
        public static final int developer_mode_off = 0x7f05005c;
        public static final int developer_mode_on = 0x7f05005b;
        public static final int developer_mode_summary = 0x7f05005d;
        public static final int device_id = 0x7f050099;
        public static final int do_this_first = 0x7f05004a;
        public static final int donate = 0x7f05000c;
        public static final int download = 0x7f05008d;
        public static final int download_cache_cleared = 0x7f05002b;
        public static final int download_in_progress = 0x7f0500a1;
        public static final int download_recovery_error = 0x7f050043;
        public static final int download_recovery_success = 0x7f050044;
        public static final int download_rom = 0x7f050002;
        public static final int download_rom_premium = 0x7f050013;
        public static final int downloading = 0x7f0500a5;
        public static final int edit_backup_name = 0x7f05001b;
        public static final int erase_recovery = 0x7f050085;
        public static final int erase_recovery_off = 0x7f050087;
        public static final int erase_recovery_on = 0x7f050086;
        public static final int fast_nandroid = 0x7f050080;
        public static final int fast_nandroid_off = 0x7f050082;
        public static final int fast_nandroid_on = 0x7f050081;
        public static final int fix_permissions = 0x7f05000f;
        public static final int fix_permissions_detail = 0x7f050011;
        public static final int fix_permissions_done = 0x7f050012;
        public static final int fixing_permissions = 0x7f050010;
        public static final int flash_alternate = 0x7f050053;
        public static final int flash_alternate_recovery_success = 0x7f050048;
        public static final int flash_alternate_unavailable = 0x7f050055;
        public static final int flash_alternate_warning = 0x7f050054;
        public static final int flash_clockwork_or_get_premium = 0x7f0500a8;
        public static final int flash_legacy_and_experimental = 0x7f050056;
        public static final int flash_legacy_and_experimental_summary = 0x7f050057;
        public static final int flash_legacy_unavailable = 0x7f050058;
        public static final int flash_manual = 0x7f050045;
        public static final int flash_recovery = 0x7f050041;
        public static final int flash_recovery_confirm = 0x7f05007b;
        public static final int flash_recovery_confirm_title = 0x7f05007a;
        public static final int flash_recovery_error = 0x7f050042;
        public static final int flash_recovery_override = 0x7f050046;
        public static final int flash_recovery_require = 0x7f05004b;
        public static final int flash_recovery_success = 0x7f050047;
        public static final int free_header = 0x7f05005f;
        public static final int install = 0x7f05004c;
        public static final int install_from_qrcode = 0x7f050074;
        public static final int install_queue = 0x7f050088;
        public static final int install_rom = 0x7f050001;
        public static final int invalid_license = 0x7f05006f;
        public static final int invalid_license_text = 0x7f050070;
        public static final int license_retrieval_error = 0x7f05009a;
        public static final int license_retrieved = 0x7f05009b;
        public static final int license_server_error = 0x7f05009c;
        public static final int loading = 0x7f05008e;
        public static final int manage_and_restore_backups = 0x7f050005;
        public static final int manifests_error = 0x7f05002d;
        public static final int manifests_no_roms = 0x7f050029;
        public static final int manifests_unavailable = 0x7f05002c;
        public static final int more_recoveries = 0x7f050066;
        public static final int new_backup_name = 0x7f05001c;
        public static final int new_features = 0x7f050072;
        public static final int no = 0x7f0500a3;
        public static final int no_connection = 0x7f050007;
        public static final int no_device_id = 0x7f0500a4;
        public static final int no_md5 = 0x7f050091;
        public static final int no_spaces = 0x7f050090;
        public static final int no_su = 0x7f05006e;
        public static final int no_update = 0x7f050015;
        public static final int ota_not_supported = 0x7f050009;
        public static final int ota_not_supported_extended = 0x7f05000a;
        public static final int partition_ext_size = 0x7f050024;
        public static final int partition_sdcard = 0x7f050026;
        public static final int partition_sdcard_summary = 0x7f050027;
        public static final int partition_sdcard_warning = 0x7f050028;
        public static final int partition_swap_size = 0x7f050025;
        public static final int preinstallation = 0x7f05002a;
        public static final int premium_activated = 0x7f0500a9;
        public static final int premium_header = 0x7f050060;
        public static final int premium_only = 0x7f050014;
        public static final int premium_required_to_download = 0x7f05005e;
        public static final int qrcode_download = 0x7f050075;
        public static final int qrcode_install = 0x7f050079;
        public static final int qrcode_not_installed = 0x7f050078;
        public static final int qrcode_premium_required = 0x7f050077;
        public static final int qrcode_summary = 0x7f050076;
        public static final int reboot_fix = 0x7f050096;
        public static final int reboot_into_recovery = 0x7f050038;
        public static final int reboot_recovery = 0x7f050037;
        public static final int recovery = 0x7f050040;
        public static final int recovery_alternate_yours = 0x7f05003e;
        public static final int recovery_broken_fix = 0x7f050095;
        public static final int recovery_talvadex_yours = 0x7f05003d;
        public static final int recovery_failure = 0x7f050094;
        public static final int recovery_latest = 0x7f05003f;
        public static final int recovery_try_fix = 0x7f05009d;
        public static final int recovery_update_required = 0x7f05001a;
        public static final int remove_backup_error = 0x7f05001f;
        public static final int rename_backup_error = 0x7f05001d;
        public static final int report_error = 0x7f05008a;
        public static final int report_error_message = 0x7f05008b;
        public static final int restart_and_install = 0x7f05003c;
        public static final int restore = 0x7f050035;
        public static final int restore_options = 0x7f050023;
        public static final int rom_addons = 0x7f050031;
        public static final int rom_download_complete = 0x7f050034;
        public static final int rom_download_error = 0x7f050032;
        public static final int rom_download_error_short = 0x7f050033;
        public static final int rom_error = 0x7f050030;
        public static final int rom_management = 0x7f050000;
        public static final int rom_manager_downloading = 0x7f0500a6;
        public static final int rom_manager_settings = 0x7f050064;
        public static final int roms_error = 0x7f05002f;
        public static final int roms_unavailable = 0x7f05002e;
        public static final int screenshots = 0x7f05008c;
        public static final int script_error = 0x7f050051;
        public static final int sdcard_needs_to_be_mounted = 0x7f050068;
        public static final int sdcard_not_mounted = 0x7f050067;
        public static final int settings = 0x7f050065;
        public static final int showads = 0x7f050092;
        public static final int showads_summary = 0x7f050093;
        public static final int unknown_bug = 0x7f050097;
        public static final int update_available = 0x7f050016;
        public static final int update_notifications = 0x7f050061;
        public static final int update_notifications_disabled = 0x7f050063;
        public static final int update_notifications_enabled = 0x7f050062;
        public static final int update_recovery_available = 0x7f050018;
        public static final int updated_rom = 0x7f050017;
        public static final int upgrade = 0x7f050019;
        public static final int utilities = 0x7f05000e;
        public static final int verify_custom_flashed = 0x7f0500a7;
        public static final int web_connect = 0x7f05009e;
        public static final int web_connect_error = 0x7f05009f;
        public static final int web_connect_success = 0x7f0500a0;
        public static final int whats_new = 0x7f050073;
        public static final int yes = 0x7f0500a2;
    }

    public static final class xml {
        public static final int romnexus = 0x7f040000;
        public static final int settings = 0x7f040001;
    }
}
