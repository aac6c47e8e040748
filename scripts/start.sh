#!/usr/bin/env bash
# Starts the stub playlist server on 127.0.0.1:8000, then the app in Robolectric, its host.
# Usage: scripts/start.sh [intent action], e.g. android.intent.action.APPLICATION_PREFERENCES
set -eu
cd "$(dirname "$0")/.."
mkdir -p target
python3 -m http.server 8000 --bind 127.0.0.1 --directory stubs/playlist-server > target/stub-server.log 2>&1 &
server=$!
trap 'kill $server; echo "Stub server log:"; cat target/stub-server.log' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.action="${1:-}"
