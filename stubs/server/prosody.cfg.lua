-- Stand-in for the messaging server's XMPP side: the configuration of Debian's prosody that stubs/server/Prosody.kt
-- fills in (@DIR@, @DOMAIN@, @C2S_PORT@, @HTTP_PORT@) and starts on loopback ports, with its data in a temporary
-- directory. The app connects over WebSocket (RFC 7395, mod_websocket at /xmpp-websocket), the bots over TCP.
-- Shared roster groups (mod_groups) come from groups.txt, which stubs/server/ServerFixture.kt writes; rooms are
-- open from their first join, as on the real server where they exist before anyone joins.
run_as_root = true
data_path = "@DIR@/data"
log = { info = "@DIR@/prosody.log" }
certificates = "@DIR@"
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
consider_websocket_secure = true
interfaces = { "127.0.0.1" }
c2s_ports = { @C2S_PORT@ }
s2s_ports = { }
http_ports = { @HTTP_PORT@ }
http_interfaces = { "127.0.0.1" }
https_ports = { }
http_default_host = "@DOMAIN@"
modules_enabled = {
	"roster"; "saslauth"; "disco"; "carbons"; "ping"; "time"; "version"; "private"; "blocklist";
	"smacks"; "mam"; "websocket"; "groups"; "admin_shell";
}
groups_file = "@DIR@/groups.txt"
modules_disabled = { "s2s"; "tls" }
VirtualHost "@DOMAIN@"
Component "muc.@DOMAIN@" "muc"
	muc_room_locking = false
