#!/usr/bin/env bash
# Starts the Eclipse IDE with com.raltetor.prefs.ui (and its example) installed.
# Usage: ./start.sh [WORKSPACE]   (builds the runtime first when it is missing)
set -e
cd "$(dirname "$0")"
plugins=$PWD/com.raltetor.prefs.ui.repository/target/repository/plugins
[ -d "$plugins" ] || mvn -B -q -DskipTests verify
ide=$PWD/com.raltetor.prefs.ui.repository/target/ide
data=${1:-$ide/workspace}
mkdir -p "$ide/configuration"
bundles=
for jar in "$plugins"/*.jar; do
	case "$(basename "$jar")" in
	org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) continue ;;
	org.apache.felix.scr_*) level=@1:start ;;
	org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) level=@2:start ;;
	org.eclipse.core.runtime_*) level=@4:start ;;
	*) level= ;;
	esac
	bundles="$bundles${bundles:+,}reference:file:$jar$level"
done
cat > "$ide/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$(ls "$plugins"/org.eclipse.osgi_*.jar)
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.product=org.eclipse.platform.ide
INI
if [ -z "$DISPLAY" ]; then
	Xvfb :77 -screen 0 1600x1000x24 -nolisten tcp & xvfb=$!
	trap 'kill $xvfb' EXIT
	export DISPLAY=:77
fi
java -jar "$plugins"/org.eclipse.equinox.launcher_*.jar -configuration "$ide/configuration" -data "$data" -consoleLog -nosplash -clean
