#!/usr/bin/env bash
# Starts Security in Equinox from what `mvn package` leaves in target/: the bundle
# manager_rcp and the runtime bundles in target/bundles. The configuration is written anew on
# each start; the workspace (preferences, window state, .metadata/.log) is $WORKSPACE,
# by default ~/.security-workspace. Extra arguments go to the launcher (e.g. -clearPersistedState).
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
conf=$top/target/configuration
rm -rf "$conf"
mkdir -p "$conf"
bundles=""
for jar in target/bundles/*.jar target/manager_rcp-*.jar; do
	case $(basename "$jar") in
		org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
		org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start="@2:start" ;;
		org.eclipse.core.runtime-*) start="@start" ;;
		*) start="" ;;
	esac
	bundles="$bundles${bundles:+,}reference:file:$top/$jar$start"
done
cat > "$conf/config.ini" <<END
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.product=manager_rcp.product
eclipse.application=manager_rcp.application
END
exec java -Dosgi.framework="file:$(ls "$top"/target/bundles/org.eclipse.osgi-*.jar)" \
	-jar "$(ls "$top"/target/bundles/org.eclipse.equinox.launcher-*.jar)" \
	-configuration "$conf" -data "${WORKSPACE:-$HOME/.security-workspace}" -consoleLog "$@"
