#!/system/bin/sh
# Puts the Dalvik cache wipe where the recovery runs it.
cat /data/data/com.koushikdutta.rommanager/files/dowipedalvikcache.sh > /cache/dowipedalvikcache.sh
chmod 755 /cache/dowipedalvikcache.sh
