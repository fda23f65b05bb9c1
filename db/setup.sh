#!/usr/bin/env bash
# Run as root: installs the Firebird 3.0 server when missing, gives SYSDBA the password that
# main.java uses, makes the path c:/db/as.fdb an alias of a file in the server's data folder,
# creates that database from schema.sql when it is absent, and starts the server.
# Running it again changes nothing that is already in place.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
conf=/etc/firebird/3.0/databases.conf
file=/var/lib/firebird/3.0/data/as.fdb
if ! command -v isql-fb >/dev/null || [ ! -f "$conf" ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q firebird3.0-server firebird3.0-utils
fi
grep -q '^c:/db/as.fdb ' "$conf" || echo "c:/db/as.fdb = $file" >> "$conf"
# The running server keeps its files to itself, so the password and the database are set
# through the embedded engine, as the server's own user, while the server is stopped.
service firebird3.0 stop >/dev/null 2>&1 || true
fb() { runuser -u firebird -- isql-fb -q -user SYSDBA "$@"; }
echo "CREATE OR ALTER USER SYSDBA PASSWORD '<password>';" | fb security.db
if [ ! -f "$file" ]; then
    { echo "CREATE DATABASE '$file' DEFAULT CHARACTER SET UTF8;"; cat "$here/schema.sql"; } | fb
fi
service firebird3.0 start
