#!/bin/sh
# Builds the stand-in libvoicechanger.so (see voicechanger.c) with the JDK's JNI headers.
# usage: stubs/native/build.sh [OUTPUT_DIR]   (default: target/native); put OUTPUT_DIR on
# java.library.path (-Djava.library.path=OUTPUT_DIR) so System.loadLibrary("voicechanger") finds it.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
OUT=${1:-$HERE/../../target/native}
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$OUT/libvoicechanger.so" "$HERE/voicechanger.c" -lm -lpthread
echo "$OUT/libvoicechanger.so"
