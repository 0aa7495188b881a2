#!/bin/bash
# Builds the "ys" stand-in (ys.c) into <project>/target/native/libys.so for -Djava.library.path.
set -e
here=$(cd "$(dirname "$0")" && pwd)
jh=$JAVA_HOME
[ -f "$jh/include/jni.h" ] || jh=$(dirname "$(readlink -f "$(which javac)")")/..
out=$here/../../target/native
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/libys.so" "$here/ys.c" -lm
