#!/sbin/sh
# dopartition.sh EXT SWAP, sizes such as 512M: the SD card becomes FAT (the rest), ext and swap.
DEV=/dev/block/mmcblk0
EXT=${1%M}
SWAP=${2%M}
umount /sdcard /sd-ext
SIZE=$(parted -s $DEV unit MB print | sed -n 's/^Disk .*: \([0-9]*\)MB$/\1/p')
FAT=$((SIZE - EXT - SWAP))
parted -s $DEV mklabel msdos
parted -s $DEV mkpartfs primary fat32 0 ${FAT}MB
if [ $EXT -gt 0 ] ; then
    parted -s $DEV mkpart primary ext2 ${FAT}MB $((FAT + EXT))MB
    mke2fs -j ${DEV}p2
fi
if [ $SWAP -gt 0 ] ; then
    parted -s $DEV mkpart primary linux-swap $((FAT + EXT))MB ${SIZE}MB
    mkswap ${DEV}p3
fi
