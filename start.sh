#!/usr/bin/env bash
# Starts the MIDlet in the Swing MicroEmulator, and the relay stand-in on 127.0.0.1:4443 unless one
# runs already; the relay reads console lines from this terminal ("callerid LOGIN NUMBER",
# "drop LOGIN", "redirect HOST"). ADDRESS_BOOK=FILE picks the PIM stand-in's address book,
# MIDLET_HOME=DIR keeps the record stores of a second user apart.
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
J=$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
if ! (exec 3<>/dev/tcp/127.0.0.1/4443) 2>/dev/null; then
  java -cp target/classes relay.RelayServer stubs/relay/accounts.txt 0<&0 &
  trap 'kill $! 2>/dev/null' EXIT
fi
java -Djdk.net.hosts.file=stubs/hosts -Duser.home="${MIDLET_HOME:-$HOME}" \
  -Dmicroedition.pim.version=1.0 -Dpim.contacts="${ADDRESS_BOOK:-stubs/pim/contacts.txt}" \
  -cp "$J:target/classes" org.microemu.app.Main core.IMLoader
