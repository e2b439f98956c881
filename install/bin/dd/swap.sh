#!/bin/sh
# Swap used by each process, one line per process: "<pid> <name> <swap> kB" (VmSwap of
# /proc/<pid>/status). Read by SwapTest_DD.
cat /proc/[0-9]*/status 2>/dev/null | awk '
/^Name:/ { sub(/^Name:[ \t]*/, ""); name = $0 }
/^Pid:/ { pid = $2 }
/^VmSwap:/ { print pid, name, $2, "kB" }'
