#!/bin/bash
# Starts jchr on http://localhost:8080/ : creates the database jchr when it is missing, starts the
# program with the Jetty plugin (Hibernate creates or updates the schema as it starts), then applies
# the seed rows (src/main/resources/seed.sql, which changes nothing when applied again).
set -e
cd "$(dirname "$0")"
psql -h 127.0.0.1 -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname='jchr'" | grep -q 1 \
    || psql -h 127.0.0.1 -U postgres -c "CREATE DATABASE jchr"
mvn jetty:run "$@" &
until curl -s -o /dev/null http://127.0.0.1:8080/; do sleep 2; done
psql -q -h 127.0.0.1 -U postgres -d jchr -f src/main/resources/seed.sql
echo "jchr is running on http://localhost:8080/ (company code SUPER, user admin, password admin123)"
wait
