#!/bin/sh
# Mends the unpacked library resources ($1/<artifactId>/) that Android 10's aapt refuses.
set -e
R=$1
# core: the framework of Android 10 has no android:lStar (API 31)
sed -i '/<attr name="android:lStar"\/>/d' $R/core/values/values.xml
# constraintlayout: a format on an android: attr in a styleable reads as a second definition
sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/' $R/constraintlayout/values/values.xml
# material: layouts name ids with @id/ before any @+id/ defines them
sed -i 's/"@id\//"@+id\//g' $R/material/layout*/*.xml
# <id name=".."/> is aapt2's form of <item type="id" name=".."/>
for d in activity lifecycle-runtime lifecycle-viewmodel savedstate; do
  [ ! -f $R/$d/values/values.xml ] || sed -i 's/<id name="/<item type="id" name="/' $R/$d/values/values.xml
done
