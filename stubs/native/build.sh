#!/usr/bin/env bash
# Builds the native stand-ins into $2 with the machine's gcc; $1 is the JDK home (for jni.h).
set -euo pipefail
mkdir -p "$2"
