#!/usr/bin/env bash
# Starts the app as its user sees it: builds if needed, starts the stand-in school server
# (stubs/SchoolServer.java), runs the launcher under Robolectric (AppHost) and prints each screen.
#   ./start.sh                      the launcher's screen
#   ./start.sh PHONE [STEP ...]     registers PHONE, then taps/types each STEP (see README)
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8080}
mkdir -p target
printf '%s\n' "$@" > target/steps.txt
java stubs/SchoolServer.java "$PORT" > target/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
until grep -q "school server on" target/server.log; do
    kill -0 $SERVER 2>/dev/null || { cat target/server.log; exit 1; }
    sleep 0.2
done
rm -f target/screen.txt
if ! mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dspath="http://127.0.0.1:$PORT" > target/host.log 2>&1; then
    tail -40 target/host.log
fi
cat target/screen.txt
echo
echo "--- school server"
cat target/server.log
