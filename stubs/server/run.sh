#!/bin/sh
# Stand-in for the campus portal's server and chat server (not shipped): compiles and starts it for a person.
# Default ports are the app's default addresses: HTTP 8080 (Urls: iportal.server), XMPP 5222 (iportal.xmpp.port).
set -e
cd "$(dirname "$0")/../.."
out=target/stub-server
mkdir -p "$out"
javac -nowarn -encoding UTF-8 -d "$out" $(find stubs/server -name '*.java')
exec java -Djava.awt.headless=true -cp "$out" portalstub.PortalServer "$@"
