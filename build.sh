# Builds the app with Ivy, aapt2 and javac, then runs its test under Robolectric.
set -e
t=target c=node_modules/@capacitor/android/capacitor/src/main
npm install
mvn -q dependency:copy -Dartifact=org.apache.ivy:ivy:2.5.2 -DoutputDirectory=$t
java -jar $t/ivy-2.5.2.jar -warn -ivy ivy.xml -types aar jar bundle -retrieve "$t/lib/[artifact]-[revision].[ext]"
a=$t/lib/android-all-14-robolectric-10818077.jar r= p= cp=$(ls $t/lib/*.jar | tr '\n' :)
for f in $t/lib/*.aar; do
  d=${f%.aar}; mkdir -p $d; unzip -qo $f -d $d; cp=$cp:$d/classes.jar
  p=$p:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  [ -d $d/res ] && aapt2 compile --dir $d/res -o $d.zip && r="$r -R $d.zip"
done
aapt2 compile --dir $c/res -o $t/cap.zip; aapt2 compile --dir src/main/res -o $t/app.zip
aapt2 link -I $a --manifest src/main/AndroidManifest.xml -A src/main/assets -A $c/assets $r -R $t/cap.zip -R $t/app.zip \
  --auto-add-overlay --java $t/gen --extra-packages ${p#:} --custom-package com.getcapacitor.android -o $t/app.apk
mkdir -p $t/classes/com/android/tools; echo android_resource_apk=$PWD/$t/app.apk > $t/classes/com/android/tools/test_config.properties
javac -d $t/classes -cp $cp $(find $c/java $t/gen src -name '*.java')
java -cp $t/classes:$cp org.junit.runner.JUnitCore com.nordenex.ledger.MainActivityTest
