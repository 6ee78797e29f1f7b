#!/usr/bin/env bash
# Starts every stand-in of the app's backend (written for this project's tests) in the background
# and waits until each answers; exits non-zero if one does not.
#   bash stubs/start.sh         start (restarts what is already running)
#   bash stubs/start.sh stop    stop them
# Runtime files (certificate, trust store, pid files, logs, uploads) go to stubs/run/ (git-ignored).
# The JVM then needs: -Djdk.net.hosts.file=stubs/hosts
#   -Djavax.net.ssl.trustStore=stubs/run/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail
STUBS=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
RUN=$STUBS/run
HTTP_PORT=${UMI_HTTP_PORT:-80}
HTTPS_PORT=${UMI_HTTPS_PORT:-443}
PYTHON=${PYTHON:-python3}

stop_one() {  # stop_one NAME: ends the process in run/NAME.pid if it is still ours
    local pidfile=$RUN/$1.pid pid
    [ -f "$pidfile" ] || return 0
    pid=$(cat "$pidfile")
    if kill -0 "$pid" 2>/dev/null && grep -q "$2" "/proc/$pid/cmdline" 2>/dev/null; then
        kill "$pid"
        for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
        kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
        echo "stopped $1 ($pid)"
    fi
    rm -f "$pidfile"
}

stop_all() {
    stop_one backend backend.py
    stop_one prosody prosody
}

wait_for() {  # wait_for LABEL NAME CMD...: retries CMD for up to 20 s while run/NAME.pid lives
    local label=$1 name=$2 pid; pid=$(cat "$RUN/$2.pid"); shift 2
    for _ in $(seq 100); do
        "$@" >/dev/null 2>&1 && { echo "$label is up"; return 0; }
        kill -0 "$pid" 2>/dev/null || break
        sleep 0.2
    done
    echo "$label did not answer; last lines of run/$name.log:" >&2
    tail -n 20 "$RUN/$name.log" >&2 || true
    return 1
}

case ${1:-start} in
    stop) stop_all; exit 0 ;;
    start) ;;
    *) echo "usage: $0 [start|stop]" >&2; exit 2 ;;
esac

mkdir -p "$RUN"
stop_all

# (a) A self-signed certificate for every host name in stubs/hosts, and a Java trust store holding it.
#     Made once; made again when the host list changes.
SAN="$(awk '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) printf "DNS:%s,", $i }' "$STUBS/hosts")IP:127.0.0.1"
if [ ! -s "$RUN/cert.pem" ] || [ ! -s "$RUN/key.pem" ] || [ ! -s "$RUN/truststore.jks" ] \
        || [ "$(cat "$RUN/cert.san" 2>/dev/null)" != "$SAN" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=ws.service.example" \
        -addext "subjectAltName=$SAN" -keyout "$RUN/key.pem" -out "$RUN/cert.pem" 2>/dev/null
    rm -f "$RUN/truststore.jks"
    keytool -importcert -noprompt -alias umi-stand-in -file "$RUN/cert.pem" \
        -keystore "$RUN/truststore.jks" -storetype JKS -storepass changeit >/dev/null 2>&1 \
        || { echo "keytool could not make run/truststore.jks" >&2; exit 1; }
    echo "$SAN" > "$RUN/cert.san"
fi

# (b) The SOAP / upload / file server (http and https).
echo "--- start $(date "+%F %T")" >>"$RUN/backend.log"
UMI_HTTP_PORT=$HTTP_PORT UMI_HTTPS_PORT=$HTTPS_PORT \
    nohup "$PYTHON" "$STUBS/backend.py" >>"$RUN/backend.log" 2>&1 </dev/null &
echo $! > "$RUN/backend.pid"

# (c) XMPP: Debian's prosody on 127.0.0.1:5222 (configuration stubs/prosody.cfg.lua, data in
#     run/prosody/, made afresh), with an account for every seed user (OPERATOR_ID, PASSWORD).
rm -rf "$RUN/prosody" && mkdir -p "$RUN/prosody"
"$PYTHON" -c 'import json, sys
for u in json.load(open(sys.argv[1]))["users"]: print(u["OPERATOR_ID"], u["PASSWORD"])' "$STUBS/seed.json" |
    while read -r user pass; do
        (cd "$RUN" && prosodyctl --config "$STUBS/prosody.cfg.lua" register "$user" im.schoolapp.example "$pass")
    done
echo "--- start $(date "+%F %T")" >>"$RUN/prosody.log"
(cd "$RUN" && exec nohup prosody --config "$STUBS/prosody.cfg.lua" -F >>"$RUN/prosody.log" 2>&1 </dev/null) &
echo $! > "$RUN/prosody.pid"

# (d) Wait until each answers (any HTTP status counts as an answer).
wait_for "backend http :$HTTP_PORT" backend curl -s -o /dev/null "http://127.0.0.1:$HTTP_PORT/"
wait_for "backend https :$HTTPS_PORT" backend curl -s -o /dev/null --cacert "$RUN/cert.pem" \
    --resolve "ws.service.example:$HTTPS_PORT:127.0.0.1" "https://ws.service.example:$HTTPS_PORT/"
wait_for "prosody xmpp :5222" prosody bash -c 'exec 3<>/dev/tcp/127.0.0.1/5222'
