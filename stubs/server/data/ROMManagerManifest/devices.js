{
    "version": "5.0.2.0",
    "recovery_url": "https://manifest.example/recoveries/recovery-talvadex-%s-%s.img",
    "recovery_zip_url": "https://manifest.example/recoveries/recovery-talvadex-%s-%s.zip",
    "keywords": "android,rom",
    "devices": [
        {
            "key": "robolectric",
            "name": "Example Phone",
            "version": "5.0.2.0",
            "touch_version": "5.8.0.0",
            "legacy_versions": ["3.0.2.4", "4.0.1.5"],
            "init": ["init.robolectric.rc"],
            "ro.product.device": ["robolectric"],
            "reboot_recovery": "",
            "alternate_recovery": {
                "name": "Alternate Recovery 1.0",
                "url": "https://manifest.example/recoveries/alternate-robolectric.img",
                "clockwork": false
            }
        },
        {
            "key": "tablet",
            "name": "Example Tablet",
            "version": "5.0.2.0",
            "legacy_versions": ["3.0.2.4"],
            "init": ["init.tablet.rc"],
            "readonly_recovery": true,
            "reboot_recovery": "reboot-tablet recovery ;"
        },
        {
            "key": "prototype",
            "name": "Prototype Phone",
            "version": "5.0.2.0",
            "legacy_versions": [],
            "init": ["init.prototype.rc"],
            "officially_supported": false
        }
    ]
}
