{
    "minversion": 100,
    "manifests": [
        {
            "developer": "Free Developer",
            "id": "freedev",
            "summary": "Free ROMs for everyone",
            "manifest": "http://manifests.example/developers/freedev.js",
            "icon": "http://manifests.example/images/freedev.png",
            "free": true,
            "roms": { "robolectric": true },
            "rating": { "totalRating": 45, "ratingCount": 10, "downloadCount": 1500, "date": 1700000000000 }
        },
        {
            "developer": "Premium Developer",
            "id": "premiumdev",
            "summary": "ROMs for premium users",
            "manifest": "http://manifests.example/developers/premiumdev.js",
            "icon": "http://manifests.example/images/premiumdev.png",
            "free": false,
            "roms": { "all": true },
            "rating": { "totalRating": 30, "ratingCount": 10, "downloadCount": 2500000, "date": 1710000000000 }
        },
        {
            "developer": "Featured Developer",
            "id": "featureddev",
            "summary": "Hand-picked ROMs",
            "manifest": "http://manifests.example/developers/freedev.js",
            "free": true,
            "featured": true,
            "roms": { "tablet": true }
        }
    ]
}
