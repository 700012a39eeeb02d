#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (and target/aar-test), puts their classes on the
# class path (target/classes, target/test-classes) and runs Debian's aapt over the app's and the
# libraries' resources: it writes every R class and target/resources.ap_, which Robolectric reads.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
unpack() { # $1 = folder of AARs, $2 = where their classes go
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] || continue
        d=$T/aar-x/$(basename "$aar" .aar)
        rm -rf "$d"; mkdir -p "$d"
        unzip -q -o "$aar" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$2"
        done
        if [ "$2" = $T/classes ] && [ -d "$d/res" ]; then
            # aapt 1 does not know the <id name="x"/> form
            find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g' {} +
            RES="$RES -S $d/res"
            PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
            PKGS="$PKGS${PKGS:+:}$PKG"
        fi
    done
}
RES=""; PKGS=""
unpack $T/aar $T/classes
unpack $T/aar-test $T/test-classes
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -S src/main/res $RES \
    --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_
