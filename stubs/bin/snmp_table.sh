#!/bin/sh
# Stand-in for the enterprise MIB tables of devices that cannot be had here (the firewall chassis
# fan/power/temperature tables, the DNS appliance's zone counters). Runs behind a real snmpd as
# its pass hook:  pass <subtree> /bin/sh snmp_table.sh <data file>
# The data file, written by the test, holds one object a line: "<numeric OID> <type> <value>"
# (type as snmpd's pass takes it: integer, counter, gauge, string ...). Answers snmpd's
# "-g OID" (get) and "-n OID" (get-next) with the three lines OID, type, value.
data=$1; op=$2; oid=$3
awk -v op="$op" -v oid="$oid" '
function cmp(a, b,   x, y, n, m, i) {
	n = split(substr(a, 2), x, "."); m = split(substr(b, 2), y, ".")
	for (i = 1; i <= n && i <= m; i++) if (x[i] + 0 != y[i] + 0) return x[i] + 0 < y[i] + 0 ? -1 : 1
	return n < m ? -1 : (n > m ? 1 : 0)
}
NF >= 2 {
	c = cmp($1, oid)
	if ((op == "-g" && c == 0) || (op == "-n" && c > 0 && (best == "" || cmp($1, best) < 0))) {
		best = $1; type = $2; val = $0; sub(/^[^ ]+ +[^ ]+ */, "", val)
	}
}
END { if (best != "") printf "%s\n%s\n%s\n", best, type, val }' "$data"
