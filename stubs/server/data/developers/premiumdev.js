{
    "roms": [
        { "name": "Premium ROM", "summary": "For premium users", "device": "all", "modversion": "PremiumROM-2", "url": "http://manifests.example/zips/premium.zip" }
    ]
}
