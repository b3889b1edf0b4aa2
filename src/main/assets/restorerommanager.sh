#!/sbin/sh
# After a data wipe, puts the app back, so that it is there when the new ROM starts.
mount /data
mkdir -p /data/app
cat /cache/recovery/RomManager.apk > /data/app/com.koushikdutta.rommanager.apk
chmod 644 /data/app/com.koushikdutta.rommanager.apk
