# Sourced before the partition script goes to the recovery: puts dopartition.sh where it runs it.
cat /data/data/com.koushikdutta.rommanager/files/dopartition.sh > /cache/dopartition.sh
chmod 755 /cache/dopartition.sh
