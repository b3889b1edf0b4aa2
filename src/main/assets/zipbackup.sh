#!/system/bin/sh
# zipbackup.sh FOLDER NAME: writes the backup NAME of FOLDER to stdout as a tar.
cd "$1" && tar -c "$2"
