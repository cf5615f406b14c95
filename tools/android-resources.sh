#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies, makes R and the resource
# APK with Debian's aapt, and writes Robolectric's test_config.properties. See ../shared/BUILD.md.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PKG=com.sydanor.projectmanager
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r $T/merged-assets

runtime=$(tr ':' '\n' < $T/aar-runtime.txt | sed '/^$/d')
test_only=$(tr ':' '\n' < $T/aar-test.txt | sed '/^$/d' | grep -vxF -f <(echo "$runtime") || true)

res_args=()
packages=()
unpack() { # aar, classes destination
    local aar=$1 dest=$2 dir
    dir=$T/aars/$(basename "$aar" .aar)
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            # The library res was written for aapt2; aapt v1 needs these edits.
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
            find "$dir/res" -name '*.xml' -not -path '*/values*/*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
        fi
        touch "$dir/.done"
    fi
    if [ "$dest" != skip ]; then
        [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$dest"
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest"; done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/merged-assets/
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
}

for aar in $runtime; do unpack "$aar" $T/classes; done
for aar in $test_only; do unpack "$aar" $T/test-classes; done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/merged-assets/

# aapt: the first -S wins, so the app's res comes first and consumers precede their dependencies
# (Maven lists dependencies after the ones that need them).
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res_args[@]}" -A $T/merged-assets -J $T/generated-sources/r -F $T/resources.ap_

# The libraries' R classes extend the app's nested R classes, which therefore must not be final.
R=$T/generated-sources/r/${PKG//.//}/R.java
sed -i -E 's/public static final class ([a-z_]+) \{/public static class \1 {/' "$R"
kinds=$(sed -n -E 's/^\s*public static class ([a-z_]+) \{.*/\1/p' "$R")
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
    [ "$p" = "$PKG" ] && continue
    f=$T/generated-sources/r/${p//.//}/R.java
    mkdir -p "$(dirname "$f")"
    {
        echo "package $p;"
        echo "public final class R {"
        for k in $kinds; do echo "    public static class $k extends $PKG.R.$k {}"; done
        echo "}"
    } > "$f"
done

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
PROPS
