#!/bin/bash
# Two POS terminals of one shop: the app twice under the start command (README "Start"), each in a network
# namespace of its own (eth0 10.0.0.1 and 10.0.0.2 on one veth link, PosServer on each one's :8800), with
# pos_network on and each other as peers; the second is the sample POS under another id and name.
# Needs unprivileged user namespaces (unshare -rn). Run from the project's root after the README's first
# start command: commands for each POS are lines appended to target/posA.in / target/posB.in, and what each
# prints goes to target/posA.out / target/posB.out. Ends with Ctrl-C. More arguments for each (words) in A_ARGS
# and B_ARGS, e.g. B_ARGS="pos:network_type=mobile pos:data.network_host=<A's id>" for a mobile POS B.
set -e
[ "$1" = inner ] || exec unshare -rn "$0" inner
CP=target/test-classes:target/classes:target/test-config:$(cat target/cp.txt)
A=3f6b2a9e-5c1d-4e8a-b7f0-2d9c41e8a6b5
B=3f6b2a9e-5c1d-4e8a-b7f0-2d9c41e8a6b6
unshare -n sleep infinity & NSA=$!
unshare -n sleep infinity & NSB=$!
trap 'kill $NSA $NSB 2>/dev/null; kill 0' EXIT
sleep 0.5
ip link add eth0 netns $NSA type veth peer name eth0 netns $NSB
pos() { # pos NS ADDRESS NAME ARGS...
    local ns=$1 address=$2 name=$3; shift 3
    nsenter -t $ns -n sh -c "ip link set lo up && ip addr add $address/24 brd + dev eth0 && ip link set eth0 up"
    : > target/$name.in
    tail -f target/$name.in | nsenter -t $ns -n java -Drobolectric.usePreinstrumentedJars=false \
        -Djava.library.path=target/native -cp "$CP" net.landevan.pos.start.Start activated \
        pref:discovery_address=10.0.0.255 pos:data.pos_network=true "$@" > target/$name.out 2>&1 &
}
pos $NSA 10.0.0.1 posA "pos:peers=[\"$B\"]" $A_ARGS
pos $NSB 10.0.0.2 posB "pos:peers=[\"$A\"]" pos:id=$B "pos:name=Kassa 2" $B_ARGS
echo "POS A ($A) and POS B ($B) starting: target/posA.in|out, target/posB.in|out"
wait
