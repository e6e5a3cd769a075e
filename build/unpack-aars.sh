#!/bin/bash
# Unpacks the classes.jar of every AAR in <aar-dir> into <classes-dir>, as an APK would carry them.
# Run from the module's folder: unpack-aars.sh <aar-dir> <classes-dir>
set -e
mkdir -p "$2"
for aar in "$1"/*.aar; do
  [ -e "$aar" ] || continue
  unzip -p "$aar" classes.jar > "$1/classes.tmp.jar"
  unzip -qo "$1/classes.tmp.jar" -d "$2"
done
rm -f "$1/classes.tmp.jar"
