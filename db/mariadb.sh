#!/usr/bin/env bash
# Instala (si falta) y arranca MariaDB en localhost:3306, y crea la base de datos
# "crud" con el usuario crud/crud que leen db.properties, el ejemplo y las pruebas.
# Se ejecuta como root; ejecutarlo dos veces no hace daño.
set -eu
if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start
fi
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS crud;
CREATE USER IF NOT EXISTS 'crud'@'localhost' IDENTIFIED BY 'crud';
GRANT ALL PRIVILEGES ON crud.* TO 'crud'@'localhost';
SQL
