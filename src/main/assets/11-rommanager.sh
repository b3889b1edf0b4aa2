#!/sbin/sh
# place: puts this script in the ROM's addon.d, so that ROM installs keep the app.
case "$1" in
    place)
        mkdir -p /system/addon.d
        cat $0 > /system/addon.d/11-rommanager.sh
        chmod 755 /system/addon.d/11-rommanager.sh
        ;;
esac
