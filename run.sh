#!/usr/bin/env bash
# Starts the app as a phone would, in Robolectric, against the replacement servers in stubs/, then
# follows the given steps, printing the screen and writing target/phone/NN.png after each.
#   ./run.sh [--picture FILE] [STEP ...]
#   steps: tap:TEXT-OR-ID  type:FIELD=TEXT  back  wait:SECONDS  waitfor:TEXT  push:MESSAGE  notification
# --picture FILE: the photo the camera app returns when the app asks for one (e.g. a QR code).
set -euo pipefail
cd "$(dirname "$0")"
picture=
if [ "${1:-}" = "--picture" ]; then
    picture=$(readlink -f "$2")
    shift 2
fi
steps=$(printf '%s\037' "$@")
rm -rf target/phone
exec mvn -q test -Dtest=PhoneMain -Dsurefire.failIfNoSpecifiedTests=false \
    -Dphone.steps="$steps" -Dphone.picture="$picture"
