#!/sbin/sh
# Wipes the Dalvik cache from the recovery.
mount /data
mount /cache
rm -rf /data/dalvik-cache /cache/dalvik-cache
