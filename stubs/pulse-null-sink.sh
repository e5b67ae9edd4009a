#!/bin/sh
# Stand-in for a sound card that plays at the real rate: starts, when none runs yet, a PulseAudio daemon
# (Debian's pulseaudio) with only a null sink and its socket /tmp/jmgr-pulse/native, then returns.
# stubs/alsa-pulse.conf routes ALSA to it.
dir=/tmp/jmgr-pulse
mkdir -p "$dir" && chmod 700 "$dir"
export HOME="$dir" XDG_RUNTIME_DIR="$dir"
pulseaudio --check 2>/dev/null && exit 0
exec pulseaudio --daemonize=yes --exit-idle-time=-1 -n --log-target=stderr --log-level=error \
	--load=module-null-sink --load="module-native-protocol-unix socket=$dir/native auth-anonymous=1"
