#!/usr/bin/env bash
# Starts the app as a user would: the replacement server (stubs/server) starts inside the run,
# then the launcher activity, the tabs and the first tab; pictures of the screens go to target/screens.
cd "$(dirname "$0")" && mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
