#!/bin/bash
# Run by Maven in generate-sources: unpacks each aar that it copied into target/aar, puts the aar's
# classes into target/classes and packs the app's and the aars' resources with Debian's aapt into
# target/resources.ap_, writing R for each aar's package. The first commit's R.java is the app's R.
# The classes of the aars that only the tests use (target/test-aar) go into target/test-classes.
set -e
cd target
rm -rf aar-x generated-sources/aapt
mkdir -p aar-x classes test-classes generated-sources/aapt
for aar in test-aar/*.aar; do
    unzip -qo "$aar" classes.jar -d aar-x && unzip -qo aar-x/classes.jar -d test-classes
done
res=() pkgs=()
for aar in aar/*.aar; do
    dir=aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml \
    -S ../src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -F resources.ap_ -J generated-sources/aapt --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm generated-sources/aapt/ru/britelio/asvt_app/R.java
