#!/usr/bin/env bash
# Links the app's resources with those of the Android libraries (aars in $1) into the resource
# APK $2 and writes an R class for the app and each library into $3. The libraries' classes go
# into $4, the classes folder, before the app is compiled against them.
# Usage: aapt.sh <aar dir> <resource apk> <R source dir> <classes dir> <framework-res.apk>
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
aars=$1 apk=$2 gen=$3 classes=$4 framework=$5
mkdir -p "$gen" "$classes"
cd "$aars"
libraries=()
packages=()
for aar in *.aar; do
    name=${aar%.aar}
    rm -rf "$name" && mkdir "$name"
    (cd "$name" && jar xf "../$aar")
    (cd "$classes" && jar xf "$aars/$name/classes.jar")
    if [ -s "$name/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$name/AndroidManifest.xml")")
    fi
    if [ -d "$name/res" ]; then
        aapt2 compile --dir "$name/res" -o "$name.zip"
        libraries+=(-R "$name.zip")
    fi
done
aapt2 compile --dir "$app/res" -o app.zip
aapt2 link -o "$apk" -I "$framework" --manifest "$app/AndroidManifest.xml" --java "$gen" \
    --auto-add-overlay "${libraries[@]}" app.zip --extra-packages "$(IFS=:; echo "${packages[*]}")"
