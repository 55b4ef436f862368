#!/usr/bin/env bash
# Builds the native stand-ins into $2 with the machine's gcc; $1 is the JDK home (for jni.h).
# libbrivoble-lib.so holds the STLV transaction engine; libCynefenBLE.so the JNI glue, linked to it
# and finding it beside itself ($ORIGIN).
set -euo pipefail
mkdir -p "$2"
here="$(cd "$(dirname "$0")" && pwd)"
gcc -shared -fPIC -O2 -Wall -o "$2/libbrivoble-lib.so" "$here/stlv_engine.c" -lpthread
gcc -shared -fPIC -O2 -Wall -I"$1/include" -I"$1/include/linux" -o "$2/libCynefenBLE.so" \
    "$here/cynefen_ble_jni.c" -L"$2" -lbrivoble-lib -Wl,-rpath,'$ORIGIN'
