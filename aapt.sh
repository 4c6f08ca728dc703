#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (their classes onto the class path) and makes R and the
# resource APK with Debian's aapt. Called by the pom in generate-sources: aapt.sh TARGET APK
set -euo pipefail
target=$1 apk=$2
base=$(cd "$(dirname "$0")" && pwd)
res_args=() packages=()

unpack() { # unpack LIST_FILE CLASSES_DIR
    [ -s "$1" ] || return 0
    mkdir -p "$2"
    local aar name dir
    for aar in $(tr ':' ' ' < "$1"); do
        name=$(basename "$aar" .aar) dir="$target/aars/$name"
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
        done
        rm -rf "$2/META-INF"
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
}

unpack "$target/main-aars.txt" "$target/classes"
unpack "$target/test-aars.txt" "$target/test-aar-classes"

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" -F "$apk"
