#!/usr/bin/env bash
# Starts the app: the stand-in server with its data file, then the app under Robolectric from its
# launcher entry. Prints each screen's activity and texts; screenshots go to target/screens/.
# Usage: ./run.sh [signed-out|signed-in]
set -euo pipefail
cd "$(dirname "$0")"
user=${1:-signed-out}
python3 stubs/server/server.py --port 8765 --data stubs/server/data.json > target-server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1  # the server is up well within this
mvn -B -q test -Dtest=AppTour -Duser="$user" -Dsurefire.failIfNoSpecifiedTests=false
