#!/bin/bash
# Stand-in for the DICOM toolkit's send manager, as SendMan starts it:
#   wsendman.sh -aet AET --call AE [other options] host port socket
# It listens on the Unix socket (socat) and, for each block CMD ... OBJECT: path ... ENDCMD, sends
# the object with dcmtk's storescu and answers "RESULT: OK" or "RESULT: FAILED#<storescu's error>";
# EXIT ends it. The other options (TLS, timeouts, SOP class lists, ...) are accepted and left unused.

if [ "$1" = --serve ]; then
	while read -r line; do
		case "$line" in
			"OBJECT: "*) object=${line#OBJECT: } ;;
			ENDCMD)
				if error=$(storescu -aet "$AET" -aec "$AEC" "$HOST" "$PORT" "$object" 2>&1); then
					echo "RESULT: OK"
				else
					error=$(echo "$error" | grep -v '^W:' | tr '\n' ' ')
					echo "RESULT: FAILED#$error"
				fi
				object= ;;
			EXIT) exit 0 ;;
		esac
	done
	exit 0
fi

while [ $# -gt 3 ]; do
	case "$1" in
		-aet) export AET=$2; shift ;;
		--call) export AEC=$2; shift ;;
	esac
	shift
done
export HOST=$1 PORT=$2
exec socat UNIX-LISTEN:"$3" EXEC:"$0 --serve"
