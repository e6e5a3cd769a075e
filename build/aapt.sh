#!/bin/bash
# Compiles an app module's resources with Debian's aapt into target/resources.ap_ and writes the
# test_config.properties through which Robolectric finds the manifest, resources and package.
# Run from the module's folder: aapt.sh <framework-res.apk> [extra aapt arguments, e.g. -m -J <dir>]
set -e
framework=$1; shift
mkdir -p target/generated-sources/r target/classes/com/android/tools
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f $* -M src/main/AndroidManifest.xml -S src/main/res "${assets[@]}" -I "$framework" -F target/resources.ap_
cat > target/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.almevia.voicemessaging
PROPS
