{
    "donate": "http://manifests.example/donate/freedev",
    "homepage": "http://manifests.example/home/freedev",
    "mirrors": ["http://manifests.example/mirror1", "http://manifests.example/zips"],
    "marketapps": [
        { "name": "Example Tool", "summary": "A companion app", "packagename": "com.example.tool", "icon": "http://manifests.example/images/tool.png" }
    ],
    "roms": [
        {
            "name": "Free ROM 1.0",
            "summary": "The stable build",
            "device": "robolectric",
            "modversion": "FreeROM-1.0",
            "product": "freerom",
            "incremental": 1,
            "url": "http://manifests.example/zips/freerom-1.0.zip",
            "screenshots": ["http://manifests.example/images/shot1.png", "http://manifests.example/images/shot2.png"],
            "changelog": "http://manifests.example/home/changelog.html"
        },
        {
            "name": "Free ROM 1.1",
            "summary": "The nightly build",
            "label": "Nightlies",
            "device": "robolectric",
            "devices": ["tablet"],
            "modversion": "FreeROM-1.1",
            "product": "freerom",
            "incremental": 2,
            "url": "http://manifests.example/zips/freerom-1.1.zip",
            "referer": "http://manifests.example/home/freedev",
            "choices": [
                {
                    "name": "Kernel",
                    "options": [
                        { "name": "Stock kernel", "url": "http://manifests.example/zips/kernel-stock.zip" },
                        { "name": "Fast kernel", "url": "http://manifests.example/zips/kernel-fast.zip" }
                    ]
                }
            ],
            "addons": [
                { "name": "Apps pack", "url": "http://manifests.example/zips/apps.zip" },
                { "name": "Themes pack", "urls": ["http://manifests.example/mirror1/themes.zip", "http://manifests.example/zips/themes.zip"] },
                { "name": "Wallpapers pack", "url": "" }
            ]
        },
        { "name": "Free ROM 2.0 beta", "device": "robolectric", "visible": false, "modversion": "FreeROM-2.0b", "product": "freerom", "incremental": 5, "url": "http://manifests.example/zips/freerom-2.0b.zip" },
        { "name": "Tablet ROM", "device": "tablet", "modversion": "TabletROM-1", "product": "freerom", "incremental": 9, "url": "http://manifests.example/zips/tablet.zip" },
        { "name": "Other ROM", "device": "robolectric", "modversion": "OtherROM-1", "product": "otherrom", "incremental": 9, "url": "http://manifests.example/zips/other.zip" },
        { "name": "Hidden ROM", "device": "all", "visible": false, "url": "http://manifests.example/zips/hidden.zip" },
        { "name": "Tester ROM", "device": "all", "whitelist": { "nobody": true }, "url": "http://manifests.example/zips/tester.zip" },
        { "name": "Developer ROM", "device": "all", "developer": true, "url": "http://manifests.example/zips/dev.zip" }
    ]
}
