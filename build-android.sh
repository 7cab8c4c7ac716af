#!/usr/bin/env bash
# The Android steps that Maven has no plugin for: the aars' classes into target/classes, aapt's R classes
# and resource apk from the app's and the aars' res, and libnative-lib.so. $1 is the JDK; SERVER may set the stub server.
set -e
mkdir -p target/classes target/gen
res=() pkgs=()
for a in target/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  [ ! -s "$d/R.txt" ] || pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
g++ -shared -fPIC -I"$1/include" -I"$1/include/linux" ${SERVER:+"-DSERVER=\"$SERVER\""} \
  src/main/cpp/native-lib.cpp -o target/libnative-lib.so
